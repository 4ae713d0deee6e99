/*
 * Shows a five-second linear 0 to 100 percent loading animation, then opens MainActivity in a
 * fresh task and closes itself. The animator is kept in a field so onDestroy can stop it.
 */
package com.example.plxtv

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

class SplashActivity : FragmentActivity() {
    /**
     * Kept so onDestroy can detach its listeners and cancel it.
     */
    private var animator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val pbLoading = findViewById<ProgressBar>(R.id.pbLoading)
        val tvLoadingPercent = findViewById<TextView>(R.id.tvLoadingPercent)

        animator = ValueAnimator.ofInt(0, 100).apply {
            duration = 5000 // 5 segundos a carregar
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val progress = animation.animatedValue as Int
                pbLoading.progress = progress
                tvLoadingPercent.text = "A carregar conteúdos... $progress%"
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    openMainActivity()
                }
            })
            start()
        }
    }

    override fun onDestroy() {
        // Listeners go first because cancel also triggers onAnimationEnd, which would otherwise
        // open MainActivity after leaving.
        animator?.removeAllListeners() // sem abrir o ecrã inicial depois de sair
        animator?.cancel()
        super.onDestroy()
    }

    private fun openMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity does not
        // return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
