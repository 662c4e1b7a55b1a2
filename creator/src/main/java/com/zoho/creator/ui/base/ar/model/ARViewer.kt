package com.zoho.creator.ui.base.ar.model

import com.zoho.creator.framework.model.ar.ARModel
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCField

enum class ARViewerType {
    MARKER, MARKERLESS
}

/** How the AR viewer behaves. */
class ARViewerConfig(val arViewerType: ARViewerType) {
    var isModelAnnotationAllowed = true
    var isDoneActionEnabled = true
}

/** What the AR viewer shows: a model of a component's AR field. */
class ARViewerInputData(val zcComponent: ZCComponent) {
    var inputARModel: ARModel? = null
    var arField: ZCField? = null
}
