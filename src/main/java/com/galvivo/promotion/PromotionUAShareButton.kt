package com.galvivo.promotion

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.galvivo.ui.Resource
import java.util.Locale

/** a share target of the UA share popup, labelled with its app (or the link copy / SMS) */
class PromotionUAShareButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    var buttonSNSType: PromotionUAShareDialog.SnsType = PromotionUAShareDialog.SnsType.DEFAULT
        set(value) {
            field = value
            text = Resource.getString(context, "hive_promotion_share_sns_${value.name.lowercase(Locale.US)}") ?: value.name
        }
}
