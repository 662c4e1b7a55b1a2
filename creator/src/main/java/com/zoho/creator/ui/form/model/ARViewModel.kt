/*
 * Holds the AR model sheet's state and loads the AR field's sets. The record value must be set
 * before loadARSet is called. That call posts loading on arActionEvent, fetches the sets in
 * viewModelScope and parses them into ARSet and ARModel objects. It then replaces arSets, puts a
 * copy on the record value and posts success. markerARSets is always recomputed from the current
 * arSets.
 */
package com.zoho.creator.ui.form.model

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.api.FormAPI
import com.zoho.creator.framework.model.ar.ARModel
import com.zoho.creator.framework.model.ar.ARSet
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.network.NetworkUtil
import com.zoho.creator.framework.utils.JSONParserNew
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * The AR model sheet's state: the record value of the AR field, its AR sets (fetched once, then
 * kept on the record value) and whether a model was chosen.
 */
class ARViewModel(application: Application) : BaseViewModel(application) {
    var recordValue: ZCRecordValue? = null
    val arSets = ArrayList<ARSet>()
    var isValueSelected = false
    /**
     * Observers get a loading resource first, then a success resource carrying the parsed sets.
     */
    val arActionEvent = MutableLiveData<Resource<Any?>>()

    /** The sets whose models are shown on a scanned marker. */
    val markerARSets: List<ARSet>
        get() = arSets.filter { it.type == ARSet.TYPE_MARKER }

    /**
     * Fetches the field's AR sets, {"code":3000,"ar_sets":[{"id","name","type","models":[{"id",
     * "name","thumbnail","annotations"}]}]}, and keeps them on the record value.
     */
    fun loadARSet(asyncProperties: AsyncProperties) {
        // With no record value, this returns before loading is posted, so observers see no event
        // at all.
        val value = recordValue ?: return
        arActionEvent.value = Resource.loading(asyncProperties)
        viewModelScope.launch {
            val sets = executeAsync(getApplication(), asyncProperties, arActionEvent) {
                val field = value.field
                val form = field.baseForm!!
                val urlPair = FormAPI.V2.arSetApi(form.appLinkName, form.appOwner, form.componentLinkName, field.fieldName, form.formType,
                    ArrayList(), null, form.zcApp)
                parseARSets(JSONParserNew.parseSuccess(NetworkUtil.postURLUsingGETMethod(urlPair, "AR field API")).optJSONArray("ar_sets") ?: JSONArray())
            }
            // Only a non-null result replaces the list; otherwise arSets and the record value keep
            // the sets they had.
            if (sets != null) {
                arSets.clear()
                arSets.addAll(sets)
                // A new list, so a later clear of arSets does not empty the record value's sets.
                value.arSets = ArrayList(sets)
                arActionEvent.value = Resource.success(sets, asyncProperties)
            }
        }
    }

    private fun parseARSets(json: JSONArray): List<ARSet> = (0 until json.length()).map { i ->
        val setJson = json.getJSONObject(i)
        // A set with no "type" counts as markerless, so markerARSets leaves it out.
        val set = ARSet(setJson.optString("name"), setJson.optInt("type", ARSet.TYPE_MARKERLESS), setJson.optString("id"))
        // A set with no "models" array gets an empty model list instead of failing.
        val models = setJson.optJSONArray("models") ?: JSONArray()
        set.models = (0 until models.length()).map { j ->
            val modelJson = models.getJSONObject(j)
            ARModel(modelJson.optString("id"), modelJson.optString("name")).apply {
                thumbnailFileKey = modelJson.optString("thumbnail")
                hasAnnotations = modelJson.optBoolean("annotations")
            }
        }
        set
    }
}
