/*
 * Function object that forwards a scheme to PromotionImpl.processPromotionScheme and returns its
 * Boolean result.
 */
package com.galvivo.promotion

import com.galvivo.core.Scheme

internal object PromotionImplInternalShowPromotionOnCreateClosure11x1x1 : (Scheme) -> Boolean {
    override fun invoke(scheme: Scheme): Boolean = PromotionImpl.processPromotionScheme(scheme)
}
