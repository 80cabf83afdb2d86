package com.telmetor.brainstem.common.crypto

/**
 * The steps WalletConnectivity can take; NONE until a step has run.
 */
enum class WState {
    NONE,
    UPLOAD_FILE,
    FETCH_REWARDS,
    CLAIM_REWARD,
    REGISTER_DEVICE,
    CREATE_DATA_SHARE,
    SHARE_DATA_TO_WALLET,
    STOP_SHARE_DATA,
    DELETE_RECORDS,
}
