/*
 * Routes the activity's back button to an overridable onBackPressed hook through a callback built
 * in onCreate and registered again on later attaches.
 */
package com.galvivo.promotion.ui.news

import android.content.Context
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.galvivo.core.Logger

abstract class NewsV2Fragment : Fragment() {

    lateinit var backPressedCallback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        // Starts disabled, so the dispatcher skips it until a subclass sets isEnabled to true.
        backPressedCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }
        try {
            requireActivity().onBackPressedDispatcher.addCallback(requireActivity(), backPressedCallback)
        } catch (e: Exception) {
            Logger.w("NewsV2Fragment requireActivity is null \ne: ${e.message}")
        }

    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate, so only re-attaches of the retained instance reach this
        // registration.
        if (::backPressedCallback.isInitialized) {
            requireActivity().onBackPressedDispatcher.addCallback(requireActivity(), backPressedCallback)
        }
    }

    open fun onBackPressed() {
        
    }

}
