/*
 * Keeps unit and appearance choices in shared preferences and mirrors them into state flows the UI
 * can observe. Each setter updates its flow first, then writes the preference with apply, which
 * saves asynchronously. Tutorial completion is stored as a boolean per user id. Top-level helpers
 * convert between stored kilograms and the selected display unit.
 */
package app.selnovo.nativeapp.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = application.getSharedPreferences("selnovo_settings", 0)
    /**
     * An unknown stored name makes valueOf throw, so runCatching falls back to Kilograms.
     */
    private val mutableUnits = MutableStateFlow(runCatching {
        UnitSystem.valueOf(preferences.getString("units", UnitSystem.Kilograms.name)!!)
    }.getOrDefault(UnitSystem.Kilograms))
    val units: StateFlow<UnitSystem> = mutableUnits.asStateFlow()
    private val mutableAppearance = MutableStateFlow(runCatching {
        Appearance.valueOf(preferences.getString("appearance", Appearance.System.name)!!)
    }.getOrDefault(Appearance.System))
    val appearance: StateFlow<Appearance> = mutableAppearance.asStateFlow()

    fun setUnits(value: UnitSystem) {
        mutableUnits.value = value
        preferences.edit().putString("units", value.name).apply()
    }

    fun setAppearance(value: Appearance) {
        mutableAppearance.value = value
        preferences.edit().putString("appearance", value.name).apply()
    }

    /**
     * An id that never completed the tutorial reads false.
     */
    fun hasCompletedTutorial(userId: String) = preferences.getBoolean("tutorial_$userId", false)

    fun completeTutorial(userId: String) {
        preferences.edit().putBoolean("tutorial_$userId", true).apply()
    }
}

// Weights are stored in kilograms; 2.2046226218 is pounds per kilogram.
fun displayWeight(kilograms: Double, units: UnitSystem): Double =
    if (units == UnitSystem.Pounds) 2.2046226218 * kilograms else kilograms

/**
 * This is the inverse of displayWeight, so 22.046226218 pounds is stored as 10 kilograms.
 */
fun storeWeight(value: Double, units: UnitSystem): Double =
    if (units == UnitSystem.Pounds) value / 2.2046226218 else value
