package com.zoho.creator.ui.form

import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.Group
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.ui.base.ZCCustomEditText

// Sets the visibility of the field and of the sub-fields of name and address fields, both in the
// layout that holds the inputs and in the layouts that hold their groups.
class ZCFieldlLayoutAndroid : LinearLayout {
    /**
     * Holds the groups for name and address sub-fields in layouts 2 and 3. It is dereferenced with
     * `!!`, so it must be non-null there.
     */
    private var rootView: View? = null
    /**
     * Decides which sub-field views are toggled. 1 toggles the edit texts and 2 or 3 toggle the
     * groups. Any other value changes only the field's own visibility.
     */
    private val formLayoutType: Int

    /**
     * Applies the field's hidden flag to this view, then, for NAME and ADDRESS fields, applies
     * each sub-field's hidden flag to its own input or group. The last call decides the state, so
     * it can be called again after flags change.
     */
    fun setFieldVisiblity(zcField : ZCField) {
        // A hidden field returns after going GONE and leaves every sub-field view as it was.
        // Showing the field again later re-applies the sub-field states from the list.
        if (zcField.isHidden) {
            visibility = GONE
        } else {
            // The outer view is made VISIBLE before the sub-fields are applied. The field then
            // shows even when every sub-field is hidden.
            visibility = VISIBLE
            // Types other than NAME and ADDRESS have no sub-field views, so only the outer
            // visibility above applies.
            when (zcField.type) {

                // Shows or hides each name sub-field's input (layout 1) or group (layouts 2 and 3)
                ZCFieldType.NAME -> {

                    if (formLayoutType == 1) {
                        // Only sub-fields present in the list are touched. A view with no matching
                        // entry keeps its previous visibility rather than being reset.
                        for (i in 0 until zcField.zcSubFieldsList.size) {
                            // Null entries in the sub-field list are skipped, so they leave their
                            // views unchanged.
                            if (zcField.zcSubFieldsList[i] != null) {
                                // A sub-field affects a view only when the matching flag is set
                                // and its link name equals that label name. The else-if chain lets
                                // each entry change at most one view. If two entries match the
                                // same view, the later one wins.
                                if (zcField.isPrefix && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.prefixLabelName) {
                                    // The edit text must exist under this view. `!!` throws if the
                                    // inflated layout lacks the id.
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPrefix)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isFirstName && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.firstNameLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextFirstName)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isLastName && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.lastNameLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextLastName)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isSuffix && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.suffixLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextSuffix)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                }
                            }
                        }
                    }

                    // Layouts 2 and 3 share the same group ids, so one branch serves both.
                    if (formLayoutType == 3 || formLayoutType == 2) {
                        for (i in 0 until zcField.zcSubFieldsList.size) {
                            if (zcField.zcSubFieldsList[i] != null) {
                                if (zcField.isPrefix && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.prefixLabelName) {
                                    // The prefix group is searched for under this view, while the
                                    // first name, last name and suffix groups are searched for
                                    // under rootView. Both hierarchies must contain their ids.
                                    findViewById<Group>(R.id.prefixGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isFirstName && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.firstNameLabelName) {
                                    // rootView must be set before this runs in layouts 2 and 3, or
                                    // the `!!` throws a NullPointerException. The prefix group is
                                    // the exception: it is looked up under this view instead.
                                    rootView!!.findViewById<Group>(R.id.firstNameGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isLastName && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.lastNameLabelName) {
                                    rootView!!.findViewById<Group>(R.id.lastNameGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isSuffix && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.suffixLabelName) {
                                    rootView!!.findViewById<Group>(R.id.suffixGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                }
                            }
                        }
                    }

                }

                // Shows or hides each address sub-field's input (layout 1) or group (layouts 2 and 3)
                ZCFieldType.ADDRESS -> {

                    // Address handling mirrors the name handling. Each of the six sub-fields must
                    // pass both its flag and its link name check before its view is changed.
                    if (formLayoutType == 1) {

                        for (i in 0 until zcField.zcSubFieldsList.size) {
                            if (zcField.zcSubFieldsList[i] != null) {
                                if (zcField.isAddressLine1 && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.addressLine1LabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextAddressLine1)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isAddressLine2 && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.addressLine2LabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextAddressLine2)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isDistrictCity && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.districtCityLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextCity)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isStateProvince && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.stateProvinceLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextState)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isPostalCode && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.postalCodeLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextPostalCode)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isCountry && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.countryLabelName) {
                                    findViewById<ZCCustomEditText>(R.id.fieldValueEditTextCountry)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                }
                            }
                        }

                    }


                    // Every address group here, unlike the prefix group, is resolved through
                    // rootView.
                    if (formLayoutType == 3 || formLayoutType == 2) {
                        for (i in 0 until zcField.zcSubFieldsList.size) {
                            if (zcField.zcSubFieldsList[i] != null) {
                                if (zcField.isAddressLine1 && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.addressLine1LabelName) {
                                    // A ConstraintLayout Group passes its visibility to every view
                                    // it references. Hiding the group therefore hides the whole
                                    // row, such as its label and input, and not just one widget.
                                    rootView!!.findViewById<Group>(R.id.addressLine1Group)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isAddressLine2 && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.addressLine2LabelName) {
                                    rootView!!.findViewById<Group>(R.id.addressLine2Group)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isDistrictCity && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.districtCityLabelName) {
                                    rootView!!.findViewById<Group>(R.id.cityGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isStateProvince && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.stateProvinceLabelName) {
                                    rootView!!.findViewById<Group>(R.id.stateGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isPostalCode && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.postalCodeLabelName) {
                                    rootView!!.findViewById<Group>(R.id.postalCodeGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                } else if (zcField.isCountry && zcField.zcSubFieldsList[i]!!.subFieldLinkName == zcField.countryLabelName) {
                                    rootView!!.findViewById<Group>(R.id.countryGroup)!!.visibility =
                                        if (zcField.zcSubFieldsList[i]!!.isSubFieldHidden) {
                                            GONE
                                        } else {
                                            VISIBLE
                                        }
                                }
                            }
                        }

                    }

                }

                else -> {}

            }
        }
    }

}
