/*
 * Shows an auto-start explanation screen with an image, a title and a body parsed from HTML string
 * resources, and a button. The button scans installed applications for a package listed by
 * AutoStartPermissionHelper. For the first one whose auto-start screen the helper reports as
 * available, it opens that screen in a new task. The host must set
 * onFragment4AutoStartFinishedListener beforehand. The listener fires on each click and from
 * onActivityResult for request code 1921, and nothing is notified while it is null.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.selvitro.backgroundcapturecamera.R
import com.bumptech.glide.Glide
import com.judemanutd.autostarter.AutoStartPermissionHelper

class FourthAutoStartFragment : Fragment() {
    /**
     * Request code compared in onActivityResult; JvmField exposes it to Java as a plain field.
     */
    @JvmField
    val REQUEST_AUTORESTART_FROM_FRAGMENT = 1921
    @JvmField
    var onFragment4AutoStartFinishedListener: OnFragment4AutoStartFinishedListener?=null
    /**
     * Single callback the host implements to move on once this step is over.
     */
    interface OnFragment4AutoStartFinishedListener {
        fun onFragment4AutoStartFinishedListener()
    }

    /**
     * Other request codes are ignored and resultCode is not checked, so the listener fires
     * whatever the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_AUTORESTART_FROM_FRAGMENT) {
            resultCode.toString().let {iresultCode ->
                requestCode.toString().let {irequestCode ->
                }
            }
            onFragment4AutoStartFinishedListener?.onFragment4AutoStartFinishedListener()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fourthfragment = inflater.inflate(R.layout.fragment_fourthautostart, container, false)

        try {
            Glide.with(this)
                .load(R.drawable.autostart)
                .into(fourthfragment.findViewById<ImageView>(R.id.autostart))
        } catch (e: Exception) {
            // If Glide throws while starting the load, the view falls back to a static drawable; a
            // failure there is only logged.
            Log.e("BccTAG", e.toString())
            try {
                fourthfragment.findViewById<ImageView>(R.id.autostart).setImageResource(
                    R.drawable.isntused)
            } catch (e2: Exception) {
                Log.e("BccTAG", e2.toString())
            }
        }
        fourthfragment.findViewById<TextView>(R.id.txtfragment4autostart).apply {
           // From API 24 the two-argument fromHtml with legacy mode is used; older releases only
           // have the deprecated one-argument form.
           getString(R.string.fourth_half_fragment_autostart).also {html ->
                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(html)
                }
            }
        }

        fourthfragment.findViewById<TextView>(R.id.txtfragment4autostarttitle).apply {
            getString(R.string.fourth_half_fragment_autostart_title).also {html ->
                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(html)
                }
            }
        }
        fourthfragment.findViewById<Button>(R.id.btnRequestUnued).setOnClickListener(
            object : View.OnClickListener {

                @SuppressLint("QueryPermissionsNeeded")
                override fun onClick(v: View?) {
                    // go through the installed apps and look for one of the packages known to the helper
                    // (PACKAGES_TO_CHECK_FOR_PERMISSION); if its auto-start screen is available, open it once
                    AutoStartPermissionHelper.getInstance().PACKAGES_TO_CHECK_FOR_PERMISSION.also {
                        // Flag 0 asks for the default application info; on newer Android releases
                        // package visibility rules can limit which apps this list holds, which is
                        // what the suppressed lint check concerns.
                        for (app in requireContext().packageManager.getInstalledApplications(0)) {
                            if (app.packageName in AutoStartPermissionHelper.getInstance().PACKAGES_TO_CHECK_FOR_PERMISSION) {
                                //found one of the known packages
                                if (AutoStartPermissionHelper.getInstance().getAutoStartPermission(requireContext(), open = false, newTask = false)) {
                                    //the auto-start screen is available, so open it now
                                    AutoStartPermissionHelper.getInstance().getAutoStartPermission(
                                        this@FourthAutoStartFragment.context!!, open = true, newTask = true)
                                    // Stops after the first package whose screen was opened, so at
                                    // most one settings screen is launched per click.
                                    break
                                }
                            }
                        }
                    }
                    // Called right after the click whether or not a screen was opened, so the host
                    // continues while the user may still be on the settings screen.
                    onFragment4AutoStartFinishedListener?.onFragment4AutoStartFinishedListener()
                }
            },
        )
        return fourthfragment
    }
}
