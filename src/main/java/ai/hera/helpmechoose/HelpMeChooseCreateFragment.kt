/*
 * Collects a title, a description and lists of users and providers into one ItemData model, then
 * opens HMCEntryActivity with that model. The model starts with empty arrays and empty strings,
 * and the add-member and add-provider dialogs are handed the same model object, so entries they
 * add show up here. When a dialog calls onDaySelected, the screen refreshes and the done button's
 * visibility is checked again. Typed text reaches the model only through saveFormFields, which
 * runs before state is saved and before the entry screen opens. On restore, the model is reloaded
 * and reattached to any dialogs the fragment manager brought back.
 */
package ai.hera.helpmechoose

import ai.hera.client.R
import ai.hera.widget.DaySelectionListener
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import ds.violin.v1.AppGlobals
import ds.violin.v1.activity.ViolinDialogFragment
import ds.violin.v1.binding.spec.Screens
import ds.violin.v1.model.record.ItemData
import ds.violin.util.hideKeyboard
import org.json.simple.JSONArray
import java.io.Serializable
import ai.hera.helpmechoose.AddProviderDialog as HMCAddProviderDialog
import ai.hera.helpmechoose.AddUserDialog as HMCAddUserDialog
import ds.violin.v1.ui.binding.Screens.BindOptions

class HelpMeChooseCreateFragment : ViolinDialogFragment(), DaySelectionListener, Screens {

    companion object {
        /**
         * Used both to show the dialogs and to find them again in restoreViolinState, so the two
         * uses must keep the same tag.
         */
        const val MEMBER_DIALOG_TAG = "TAG_ADD_MEMBER_DIALOG"
        const val PROVIDER_DIALOG_TAG = "TAG_ADD_PROVIDER_DIALOG"
    }

    lateinit var doneFab: View
    lateinit var titleTV: View
    lateinit var descriptionTV: View

    override val layoutId: Int? = R.layout.hmc_create_fragment

    override var screenName = "hmc_create_fragment"

    /**
     * Shared by reference with both add dialogs; done visibility reads the "users" and "providers"
     * arrays from it.
     */
    var model = ItemData().apply {
        put("users", JSONArray())
        put("providers", JSONArray())
        put("title", "")
        put("description", "")
    }

    /**
     * Copies the current field text into the model, overwriting whatever the title and description
     * keys held before.
     */
    private fun saveFormFields() {
        model.put("title", (findViewById(R.id.et_title) as TextView).text.toString())
        model.put("description", (findViewById(R.id.et_description) as TextView).text.toString())
    }

    /**
     * The model is replaced only when the incoming state is an ItemData; the state is passed on to
     * the base class either way.
     */
    override fun wrapState(s: Serializable?): Serializable? {
        if (s is ItemData) {
            model = s
        }
        return super.wrapState(s)
    }

    // region:  DaySelectionListener interface

    override fun onDaySelected() {
        // Refreshes only when checkState() passes, and that refresh recomputes done visibility.
        if (checkState()) onRefresh()
    }

    // endregion

    /// region: State Persistence

    override fun saveViolinState(outState: Bundle) {
        super.saveViolinState(outState)
        // Runs after the base save, so the serialized snapshot holds the latest typed text.
        saveFormFields()
        outState.putSerializable("helpmechoose_item", model.toSerializable())
    }

    override fun restoreViolinState(savedInstanceState: Bundle) {
        super.restoreViolinState(savedInstanceState)

        model.load(savedInstanceState.getSerializable("helpmechoose_item"))
        (fragmentManager.findFragmentByTag(MEMBER_DIALOG_TAG) as HMCAddUserDialog?)?.let {
            it.dataStore = model
            it.dateListener = this
        }
        (fragmentManager.findFragmentByTag(PROVIDER_DIALOG_TAG) as HMCAddProviderDialog?)?.let {
            it.dataStore = model
            it.dateListener = this
        }
    }

    /// endregion

    /// region: Validation

    private val titleWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            updateDoneVisibility()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    fun updateDoneVisibility() {
        // All four conditions must hold, so one user, no providers and both fields filled still
        // gives GONE.
        val visible = (model["users"] as JSONArray).isNotEmpty() &&
                (model["providers"] as JSONArray).isNotEmpty() &&
                (findViewById(R.id.et_title) as TextView).text.length > 0 &&
                (findViewById(R.id.et_description) as TextView).text.length > 0
        doneFab.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /// endregion

    /// region: Refresh

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Set before the base call so the field is ready for updateDoneVisibility and the done
        // binding in onRefresh.
        doneFab = findViewById(R.id.fab_done)!!
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onRefresh() {
        // Listeners and bindings are wired once, and later refreshes only recompute visibility
        // below.
        if (!isInitialized) {
            titleTV = rootView!!.findViewById(R.id.et_title)
            (titleTV as TextView).addTextChangedListener(titleWatcher)
            bindValueTo(
                    spec = BindOptions.TEXT,
                    target = titleTV,
                    o = model["title"],
                    on = this
            )

            descriptionTV = rootView!!.findViewById(R.id.et_description)
            (descriptionTV as TextView).addTextChangedListener(titleWatcher)
            bindValueTo(
                    spec = BindOptions.TEXT,
                    target = descriptionTV,
                    o = model["description"],
                    on = this
            )

            bindValue(
                    entryPoint = object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            hideKeyboard(view.context, titleTV)
                            // The dialog gets the shared model and this listener right after it is
                            // shown, the same pairing that restoreViolinState repeats.
                            val dialog = showDialog(HMCAddUserDialog::class.java, MEMBER_DIALOG_TAG) as HMCAddUserDialog
                            dialog.dataStore = model
                            dialog.dateListener = this@HelpMeChooseCreateFragment
                        }
                    },
                    spec = BindOptions.ON_CLICK,
                    targetId = R.id.btn_add_member,
                    on = this,
                    parent = rootView!!
            )

            bindValue(
                    entryPoint = object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            hideKeyboard(view.context, titleTV)
                            val dialog = showDialog(HMCAddProviderDialog::class.java, PROVIDER_DIALOG_TAG) as HMCAddProviderDialog
                            dialog.dataStore = model
                            dialog.dateListener = this@HelpMeChooseCreateFragment
                        }
                    },
                    spec = BindOptions.ON_CLICK,
                    targetId = R.id.btn_add_provider,
                    on = this,
                    parent = rootView!!
            )

            bindValueTo(
                    spec = BindOptions.ON_CLICK,
                    target = doneFab,
                    o = object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Typed text is saved into the model first, so the entry screen
                            // receives the current title and description.
                            saveFormFields()
                            AppGlobals.App.trackScreen("hmc_fragment")
                            violinActivity.openActivity(HMCEntryActivity::class.java, model as Serializable)
                        }
                    },
                    on = this
            )
        }
        // Runs on every refresh, including those triggered by dialog callbacks.
        updateDoneVisibility()
        super.onRefresh()
    }

    /// endregion

}
