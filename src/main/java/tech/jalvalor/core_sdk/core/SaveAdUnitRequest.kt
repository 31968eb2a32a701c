package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * The body AdUnitSaveJob posts to saveSDKAdUnitData: one row per ad unit and one per SSP of each
 * unit, for every stored day not sent yet.
 */
@Keep
@Serializable
data class SaveAdUnitRequest(
    val ad_unit_Report_data: List<ReportAdUnit>,
    val ad_unit_data: List<ReportAdUnitData>
)

/**
 * One ad unit's numbers of one day (AdUnitData): the app, SDK, key, mediation and country it is
 * reported under, the day and unit, then the stored numbers as text, keyed by their element
 * letters in AdUnitData (b_a: element a of b, ...).
 */
@Keep
@Serializable
data class ReportAdUnit(
    val package_name: String,
    val sdk_version: String,
    val app_id: String,
    val sdk_key: String,
    val mediation_id: String,
    val country_code: String,
    val date: String,
    val ad_unit: String,
    val b_a: String,
    val b_b: String,
    val b_c: String,
    val b_d: String,
    val c_a: String,
    val c_b: String,
    val c_c: String,
    val d_a: String,
    val d_b: String,
    val d_c: String,
    val e: String,
    val f: String
)

/**
 * One SSP's numbers for an ad unit of one day (NetworkConfig), reported like [ReportAdUnit] with
 * the SSP after the unit.
 */
@Keep
@Serializable
data class ReportAdUnitData(
    val package_name: String,
    val sdk_version: String,
    val app_id: String,
    val sdk_key: String,
    val mediation_id: String,
    val country_code: String,
    val date: String,
    val ad_unit: String,
    val ssp: String,
    val b_a: String,
    val b_b: String,
    val b_c: String,
    val b_d: String,
    val c_a: String,
    val c_b: String,
    val c_c: String,
    val c_d: String,
    val d_a: String,
    val d_b: String,
    val d_c: String,
    val e_a: String,
    val e_b: String,
    val e_c: String,
    val f: String,
    val g: String
)
