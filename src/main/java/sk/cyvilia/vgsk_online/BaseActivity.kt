/*
 * Base activity that swaps whole fragments into the R.id.content container, either as a new root
 * or pushed on the back stack.
 */
package sk.cyvilia.vgsk_online

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class BaseActivity : AppCompatActivity() {

    protected val TAG: String = this::class.java.simpleName

    protected open fun loadFragment(fragment: Fragment, push: Boolean = false) {
        log(
            Log.DEBUG,
            TAG,
            "loadFragment: fragment=${fragment}, push=${push}"
        )
        // Without push, the whole back stack is popped synchronously first, so the new fragment
        // becomes the only entry and Back leaves the screen.
        if (!push) {
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        val transaction = supportFragmentManager
            .beginTransaction()
            .replace(R.id.content, fragment)

        if (push) {
            transaction.addToBackStack(null)
        }

        // Still commits after the activity state has been saved, so this change can be lost if the
        // activity is later restored.
        transaction.commitAllowingStateLoss()
    }
}
