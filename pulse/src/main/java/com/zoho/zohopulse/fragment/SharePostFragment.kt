/*
 * The title follows canMove, and the user's groups in the current scope are fetched into a plain
 * list of names. Tapping a row sends the post's id, the group's id and the move flag. A "success"
 * reply shows a moved or shared toast and pops the fragment, any other reply shows an error toast,
 * and network failures are only logged.
 */
package com.zoho.zohopulse.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zoho.zohopulse.client.R
import com.zoho.zohopulse.commonUtils.CommonUtilUI
import com.zoho.zohopulse.commonUtils.PrintStackTrack
import com.zoho.zohopulse.retrofit.APIClient
import com.zoho.zohopulse.retrofit.ApiInterface
import com.zoho.zohopulse.volley.AppController
import com.zoho.zohopulse.volley.GeneralResultParser
import com.zoho.zohopulse.volley.GroupsParser
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shares a post (argument "selectedObj") into another of the user's groups, or moves it there
 * when "canMove" is true.
 */
class SharePostFragment : Fragment() {
    /**
     * Maps with "id" and "name" keys; row positions match indexes here because the adapter is
     * built from this list in the same order.
     */
    val groups = ArrayList<Map<String, String>>()
    private val api get() = APIClient.getRetrofit().create(ApiInterface::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_share_post, container, false)
        val move = requireArguments().getBoolean("canMove")
        view.findViewById<TextView>(R.id.share_title).setText(if (move) R.string.move_post else R.string.share)
        val list = view.findViewById<ListView>(R.id.share_groups)
        list.setOnItemClickListener { _, _, position, _ -> shareTo(groups[position]["id"].orEmpty(), move) }
        api.groups(AppController.getInstance().currentScopeId).enqueue(object : Callback<GroupsParser> {
            override fun onResponse(call: Call<GroupsParser>, response: Response<GroupsParser>) {
                groups.clear()
                // The list is replaced, not appended to; a missing body leaves it empty.
                groups += response.body()?.groups?.groups.orEmpty()
                // requireContext would throw once detached, hence the isAdded check.
                if (isAdded) list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, groups.map { it["name"] })
            }

            override fun onFailure(call: Call<GroupsParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
        return view
    }

    fun shareTo(partitionId: String, move: Boolean) {
        // A missing argument parses as "{}", and a missing id then gives "".
        val streamId = JSONObject(requireArguments().getString("selectedObj", "{}")).optString("id")
        // Taken now so the reply can still show a toast after the fragment is detached.
        val appContext = requireContext().applicationContext
        api.shareStream(AppController.getInstance().currentScopeId, streamId, partitionId, move).enqueue(object : Callback<GeneralResultParser> {
            override fun onResponse(call: Call<GeneralResultParser>, response: Response<GeneralResultParser>) {
                // Only an exact "success" counts; an HTTP error with no body falls to the error
                // toast.
                val ok = response.body()?.reply?.result == "success"
                CommonUtilUI.showToast(appContext.getString(if (ok) (if (move) R.string.post_moved else R.string.post_shared) else R.string.something_went_wrong))
                if (ok && isAdded) parentFragmentManager.popBackStack()
            }

            override fun onFailure(call: Call<GeneralResultParser>, t: Throwable) = PrintStackTrack.printStackTrack(t)
        })
    }
}
