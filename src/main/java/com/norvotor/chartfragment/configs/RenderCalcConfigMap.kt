/*
 * Builds the default calculation config for each indicator render and registers it under a string
 * key in the inherited configMap, so getConfig with that key returns a ready instance. Each run
 * block creates one config, casts the shared variable to the concrete type to set its periods or
 * factors, then stores it. All entries are created once, in the initializer, and every lookup
 * returns the same object. A change made to a returned config is therefore seen by later lookups
 * on this map.
 */
package com.norvotor.chartfragment.configs

import com.norvotor.chartfragment.calc.StdDevMultiCalc
import com.norvotor.chartfragment.render.AdxRender
import com.norvotor.chartfragment.render.AroonOscRender
import com.norvotor.chartfragment.render.AroonRender
import com.norvotor.chartfragment.render.AtrRender
import com.norvotor.chartfragment.render.BbdRender
import com.norvotor.chartfragment.render.CpiRender
import com.norvotor.chartfragment.render.DmiRender
import com.norvotor.chartfragment.render.DsmaRender
import com.norvotor.chartfragment.render.EmaRender
import com.norvotor.chartfragment.render.EnvRender
import com.norvotor.chartfragment.render.IkhRender
import com.norvotor.chartfragment.render.KchRender
import com.norvotor.chartfragment.render.KriRender
import com.norvotor.chartfragment.render.MacdRender
import com.norvotor.chartfragment.render.MomRender
import com.norvotor.chartfragment.render.MsmaRender
import com.norvotor.chartfragment.render.OneLineOscRender
import com.norvotor.chartfragment.render.PcrRender
import com.norvotor.chartfragment.render.PsarRender
import com.norvotor.chartfragment.render.PslRender
import com.norvotor.chartfragment.render.PvpRender
import com.norvotor.chartfragment.render.RciRender
import com.norvotor.chartfragment.render.Render
import com.norvotor.chartfragment.render.RenderConfig.CalcWithTwoPeriods
import com.norvotor.chartfragment.render.RocRender
import com.norvotor.chartfragment.render.RsiRender
import com.norvotor.chartfragment.render.SmaRender
import com.norvotor.chartfragment.render.StdDevRender
import com.norvotor.chartfragment.render.StocRender
import com.norvotor.chartfragment.render.TdReiRender
import com.norvotor.chartfragment.render.UosRender
import com.norvotor.chartfragment.render.VolaRender
import com.norvotor.chartfragment.render.WmaRender

class RenderCalcConfigMap : RenderConfigs<Render.CalcConfig>() {
    init {
        // One variable typed as the common Render.CalcConfig is reused across blocks. Because it
        // is a var of the base type, each block must cast it to reach its subtype properties.
        var config : Render.CalcConfig
        run {
            config = PvpRender.CalcConfig()
            (config as PvpRender.CalcConfig).period = 50
            (config as PvpRender.CalcConfig).enabled = true
            // HashMap keys match case-sensitively, and reusing a key would replace the earlier
            // entry.
            configMap["Pvp"] = config
        }
        run {
            // Sma, Ema and Wma are each built with the constructor argument 5 and need no further
            // setup.
            config = SmaRender.CalcConfig(5)
            configMap["Sma"] = config
        }
        run {
            config = EmaRender.CalcConfig(5)
            configMap["Ema"] = config
        }
        run {
            config = WmaRender.CalcConfig(5)
            configMap["Wma"] = config
        }
        run {
            // Declared as CalcWithTwoPeriods rather than through the shared variable, so
            // secondPeriod is set without a cast: built with 5, secondPeriod 25.
            val twoPeriodsConfig: CalcWithTwoPeriods = DsmaRender.CalcConfig(5)
            twoPeriodsConfig.secondPeriod = 25
            configMap["Dsma"] = twoPeriodsConfig
        }
        run {
            config = MsmaRender.CalcConfig()
            // Ten entries, ending with 0.
            val periods =
                arrayOf(3, 5, 7, 10, 20, 30, 60, 100, 300, 0)
            (config as MsmaRender.CalcConfig).periods = periods
            configMap["Msma"] = config
        }
        run {
            // Built with 20, with multiplier set as a Float.
            config = BbdRender.CalcConfig(20)
            (config as BbdRender.CalcConfig).multiplier = 2.0f
            configMap["Bbd"] = config
        }
        run {
            config = EnvRender.CalcConfig(20)
            (config as EnvRender.CalcConfig).percent = 5.0f
            configMap["Env"] = config
        }
        run {
            // Ikh, Kch, Psar, Dmi and Aroon take their own Adapter types. Adx, Pcr, TdRei,
            // AroonOsc, Uos, Atr and StdDev take OneLineOscRender.Adapter. Each call constructs a
            // fresh adapter, so no adapter object is shared between configs.
            config = IkhRender.CalcConfig(IkhRender.Adapter())
            (config as IkhRender.CalcConfig).tenkanPeriod = 9
            (config as IkhRender.CalcConfig).kijunPeriod = 26
            (config as IkhRender.CalcConfig).senkouPeriod = 52
            configMap["Ikh"] = config
        }
        run {
            config = KchRender.CalcConfig(KchRender.Adapter())
            (config as KchRender.CalcConfig).period = 7
            (config as KchRender.CalcConfig).factor = 1.0f
            configMap["Kch"] = config
        }
        run {
            // The acceleration values are Doubles, unlike the Float multiplier, percent and factor
            // in Bbd, Env and Kch.
            config = PsarRender.CalcConfig(PsarRender.Adapter())
            (config as PsarRender.CalcConfig).accelerationStart = 0.02
            (config as PsarRender.CalcConfig).accelerationStep = 0.02
            (config as PsarRender.CalcConfig).accelerationMax = 0.2
            configMap["Psar"] = config
        }
        run {
            // Built with 14 and the wilder flag on.
            config = RsiRender.CalcConfig(14)
            (config as RsiRender.CalcConfig).wilder = true
            configMap["Rsi"] = config
        }
        run {
            // StocFast and StocSlow share the constructor values 7, 3, 3 and differ only in the
            // final Boolean.
            config = StocRender.CalcConfig(7, 3, 3, false)
            configMap["StocFast"] = config
        }
        run {
            config = StocRender.CalcConfig(7, 3, 3, true)
            configMap["StocSlow"] = config
        }
        run {
            // Fast 12, slow 26, signal 9.
            config = MacdRender.CalcConfig()
            (config as MacdRender.CalcConfig).fastPeriod = 12
            (config as MacdRender.CalcConfig).slowPeriod = 26
            (config as MacdRender.CalcConfig).signalPeriod = 9
            configMap["Macd"] = config
        }
        run {
            config = AdxRender.CalcConfig(OneLineOscRender.Adapter())
            (config as AdxRender.CalcConfig).period = 14
            configMap["Adx"] = config
        }
        run {
            config = DmiRender.CalcConfig(DmiRender.Adapter())
            (config as DmiRender.CalcConfig).period = 14
            configMap["Dmi"] = config
        }
        run {
            // Kri and KriStMa get two distinct default instances, so editing one leaves the other
            // unchanged.
            config = KriRender.CalcConfig()
            configMap["Kri"] = config
        }
        run {
            config = KriRender.CalcConfig()
            configMap["KriStMa"] = config
        }
        run {
            config = PcrRender.CalcConfig(OneLineOscRender.Adapter())
            (config as PcrRender.CalcConfig).period = 14
            configMap["Pcr"] = config
        }
        run {
            config = PslRender.CalcConfig()
            (config as PslRender.CalcConfig).period = 12
            configMap["Psl"] = config
        }
        run {
            config =
                TdReiRender.CalcConfig(OneLineOscRender.Adapter())
            (config as TdReiRender.CalcConfig).period = 12
            configMap["TdRei"] = config
        }
        run {
            // Period 25 and annualFactor 75.
            config = VolaRender.CalcConfig()
            (config as VolaRender.CalcConfig).period = 25
            (config as VolaRender.CalcConfig).annualFactor = 75
            configMap["Vola"] = config
        }
        run {
            // All three Cpi periods are 10.
            config = CpiRender.CalcConfig()
            (config as CpiRender.CalcConfig).fastPeriod = 10
            (config as CpiRender.CalcConfig).slowPeriod = 10
            (config as CpiRender.CalcConfig).signalPeriod = 10
            configMap["Cpi"] = config
        }
        run {
            config = AroonOscRender.CalcConfig(OneLineOscRender.Adapter())
            (config as AroonOscRender.CalcConfig).period = 21
            configMap["AroonOsc"] = config
        }
        run {
            config = RciRender.CalcConfig()
            (config as RciRender.CalcConfig).period = 9
            configMap["Rci"] = config
        }
        run {
            config = UosRender.CalcConfig(OneLineOscRender.Adapter())
            (config as UosRender.CalcConfig).shortPeriod = 7
            (config as UosRender.CalcConfig).midPeriod = 14
            (config as UosRender.CalcConfig).longPeriod = 28
            configMap["Uos"] = config
        }
        run {
            // Mom and Roc keep their defaults; no properties are set.
            config = MomRender.CalcConfig()
            configMap["Mom"] = config
        }
        run {
            config = RocRender.CalcConfig()
            configMap["Roc"] = config
        }
        run {
            config = AroonRender.CalcConfig(AroonRender.Adapter())
            (config as AroonRender.CalcConfig).period = 21
            configMap["Aroon"] = config
        }
        run {
            config = AtrRender.CalcConfig(OneLineOscRender.Adapter())
            (config as AtrRender.CalcConfig).period = 14
            configMap["Atr"] = config
        }
        run {
            // apply sets properties on the new object directly, so no cast is needed, and stores
            // it as its last step; unlike the other blocks, it leaves config untouched.
            StdDevRender.CalcConfig(OneLineOscRender.Adapter()).apply {
                period = 20
                methodType = StdDevMultiCalc.MethodType.Sma
                priceType = StdDevRender.PriceType.Close
                configMap["StdDev"] = this }
        }
    }
}
