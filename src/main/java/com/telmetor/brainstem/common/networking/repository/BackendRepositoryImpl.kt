package com.telmetor.brainstem.common.networking.repository

private const val KEY_DS_NFT = "data_nft_address"
private const val KEY_DS_TOKEN = "data_token_address"
private const val KEY_DS_ID = "data_share_id"

private const val RECORDS_DELETED_MESSAGE = "Records deleted"
private const val REWARD_AMOUNT = "Reward amount: "
private const val REWARD_AMOUNT_ZERO = "Reward amount is 0"
private const val TOKEN_EXPIRED = "Token has expired"
private const val NOT_VALID_ADDRESS = "Not valid address"
private const val FILE_SUCCESSFULLY_UPLOADED = "File successfully uploaded"
private const val FAILED = "failed"
/**
 * Multiply a wei amount by this to get ether, e.g. 2.5e18 wei gives 2.5.
 */
private const val WEI_TO_ETHER = 1e-18
