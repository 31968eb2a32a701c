package com.adsdk.oxadjustplugin

/**
 * Type of OxAdjustPlugin.callback.
 */
interface Callback
