package com.zoho.creator.ui.report.listreport.interfaces

import com.zoho.creator.ui.report.base.ReportCustomProperties
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentContainerUIBuilderHelper
import com.zoho.creator.ui.report.base.interfaces.ReportFragmentHelper

/** The toolbar or embedded header a list or table report builds around itself. */
interface ListReportFragmentContainerUIBuilderHelper<P : ReportCustomProperties> : ReportFragmentContainerUIBuilderHelper<P>

/** What a list or table report tells its toolbar about bulk selection and actions. */
interface ListReportFragmentHelper : ReportFragmentHelper
