/*
 * Handles partition info updates: stores the admin flag in the view model, asks for the options
 * menu to be rebuilt, then pushes the flag and the model into the activity's binding.
 */
package com.zoho.zohopulse.main.groups

import androidx.lifecycle.Observer
import com.zoho.zohopulse.main.model.InfoAboutPartitionModel

class GroupDetailTabActivitySetViewModelObserver(private val viewModel: GroupDetailViewModel,
                                                     private val activity: GroupDetailTabActivity,
                                                     ) : Observer<InfoAboutPartitionModel> {

        override fun onChanged(infoAboutPartitionModel: InfoAboutPartitionModel) {
            // A null model is treated as not admin.
            viewModel.setAdmin(infoAboutPartitionModel?.isAdmin() ?: false)
            activity.invalidateOptionsMenu()
            // Update the binding's admin flag only when it is unset or differs from the view model
            if(activity.groupDetailTabBinding.isAdmin?.xor(viewModel.isAdmin()!!) != false){
                activity.groupDetailTabBinding.isAdmin = viewModel.isAdmin()!!
            }
            activity.groupDetailTabBinding.infoAbtPartitionModel = infoAboutPartitionModel
        }
    }
