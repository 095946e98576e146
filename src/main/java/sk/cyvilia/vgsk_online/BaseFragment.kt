/*
 * Base fragment whose lifecycle and startActivity overrides each call the superclass first and
 * then pass a debug message to log, tagged with the concrete subclass's simple name. Subclasses
 * that override these methods should call super to keep that logging.
 */
package sk.cyvilia.vgsk_online

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    /**
     * Computed from the runtime class, so every subclass gets its own tag without declaring one.
     */
    protected val TAG: String = this::class.java.simpleName

    override fun onAttach(context: Context) {
        super.onAttach(context)
        log(
            Log.DEBUG,
            TAG,
            "onAttach: context=${context}"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logs the restored state bundle and the fragment arguments, both of which may be null.
        log(
            Log.DEBUG,
            TAG,
            "onCreate: savedInstanceState=${savedInstanceState}, arguments=${arguments}"
        )
    }

    override fun onStart() {
        super.onStart()
        log(
            Log.DEBUG,
            TAG,
            "onStart"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log(
            Log.DEBUG,
            TAG,
            "onViewCreated"
        )
    }

    override fun startActivity(intent: Intent?) {
        // The message is logged only after the launch call returns, so it is skipped if that call
        // throws.
        super.startActivity(intent)
        log(
            Log.DEBUG,
            TAG,
            "startActivity: intent=${intent}"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        log(
            Log.DEBUG,
            TAG,
            "onDestroy"
        )
    }
}
