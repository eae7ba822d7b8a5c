/*
 * Counts down a maintenance window's remaining seconds and publishes each value through LiveData.
 * The starting value comes from the model passed to the factory, and updateRemainingTime then
 * recomputes it every second from a fixed end time on the elapsed-realtime clock.
 */
package com.galvivo.auth

import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class MaintenanceViewModel(
    val maintenanceModel: MaintenanceDialog.MaintenanceModel
) : ViewModel() {

    /**
     * Seconds left, or null; a null value makes checkNotNull throw, and the catch below only logs
     * it.
     */
    private val _remainingTime = MutableLiveData<Int?>()
    val remainingTime: LiveData<Int?> = _remainingTime

    init {
        _remainingTime.value = maintenanceModel.remainingTime
    }

    fun updateRemainingTime() {
        viewModelScope.launch {
            try {
                // 남은 시간과 현재 시간을 기준으로 종료 시간을 계산
                val endTime = SystemClock.elapsedRealtime() + checkNotNull(_remainingTime.value) * 1000L
                // Each call launches its own loop, which ends once the rounded value drops below
                // zero.
                while (checkNotNull(_remainingTime.value) >= 0) {
                    delay(1000)

                    // 현재 시간과 종료 시간의 차이를 초 단위로 계산
                    val timeDiff = (endTime - SystemClock.elapsedRealtime()) / 1000.0
                    _remainingTime.value = timeDiff.roundToInt()
                }
            } catch (e: Throwable) {
                LoggerImpl.w("[MaintenanceViewModel] updateRemainingTime() exception: ${e.message}")
            }
        }
    }

    class Factory(
        private val initMaintenanceModel: MaintenanceDialog.MaintenanceModel
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            with(modelClass) {
                // Only MaintenanceViewModel or its supertypes are built; any other class throws.
                if (isAssignableFrom(MaintenanceViewModel::class.java)) {
                    @Suppress("UNCHECKED_CAST")
                    return MaintenanceViewModel(
                        initMaintenanceModel
                    ) as T
                }
                throw IllegalArgumentException("Unknown class $this")
            }
        }
    }
}
