package com.galvivo.iapv4.repayment

import kotlinx.coroutines.CoroutineScope

// 전달받은 콜백을 coroutine scope 안에서 호출한다.
internal class RepaymentClosure1x5x1(private val callback: () -> Unit) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        callback()
    }
}
