/*
 * Turns a parsed page model into an Android view tree. Rows, columns and panels become nested
 * layouts, and each leaf element (text, image, button, chart, gauge, snippet, embed, widget,
 * search, viewer) becomes its own view. getPageView is the entry point: it walks the top rows and
 * recurses through getElementView, which picks a builder by the element's type. An optional helper
 * supplies host-specific pieces such as embedded views, image URLs and action handling. Builders
 * fall back to a local default or an empty container when the helper is null or returns nothing.
 * The field-tag list is filled by leaf builders and drained by getPanelLayout, and
 * doActionsForRelatedElementsRefresh later walks the built tree by view tags to show loaders or
 * rebuild elements.
 */
package com.zoho.creator.zml.android.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.FunnelChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.charts.PieRadarChartBase
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendData
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.FunnelDataSet
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet
import com.github.mikephil.charting.listener.BarLineChartTouchListener
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.Utils
import com.zoho.creator.zml.android.R
import com.zoho.creator.zml.android.ZMLBuilderProperties
import com.zoho.creator.zml.android.interfaces.ZMLHelper
import com.zoho.creator.zml.android.model.BackgroundImage
import com.zoho.creator.zml.android.model.ChartSeries
import com.zoho.creator.zml.android.model.PageAction
import com.zoho.creator.zml.android.model.PageButton
import com.zoho.creator.zml.android.model.PageChart
import com.zoho.creator.zml.android.model.PageColumn
import com.zoho.creator.zml.android.model.PageElement
import com.zoho.creator.zml.android.model.PageElementContainer
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageGauge
import com.zoho.creator.zml.android.model.PageImage
import com.zoho.creator.zml.android.model.PagePanel
import com.zoho.creator.zml.android.model.PageRow
import com.zoho.creator.zml.android.model.PageSearch
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.PageText
import com.zoho.creator.zml.android.model.PageWidget
import com.zoho.creator.zml.android.model.RelatedElement
import com.zoho.creator.zml.android.model.TextStyle
import com.zoho.creator.zml.android.model.Title
import com.zoho.creator.zml.android.model.Viewer
import com.zoho.creator.zml.android.model.ZMLPage
import com.zoho.creator.zml.android.parser.ZMLParser
import com.zoho.creator.zml.android.ui.VirtualLayout.VirtualLayoutParams
import com.zoho.creator.zml.android.ui.gauge.AbstractGaugeView
import com.zoho.creator.zml.android.ui.gauge.CircleGaugeView
import com.zoho.creator.zml.android.ui.gauge.LineGaugeView
import com.zoho.creator.zml.android.ui.gauge.NeedleIndicator
import com.zoho.creator.zml.android.util.CustomButton
import com.zoho.creator.zml.android.util.CustomDialog
import com.zoho.creator.zml.android.util.CustomFrameLayout
import com.zoho.creator.zml.android.util.CustomImageView
import com.zoho.creator.zml.android.util.CustomLinearLayout
import com.zoho.creator.zml.android.util.CustomRelativeLayout
import com.zoho.creator.zml.android.util.CustomTextView
import com.zoho.creator.zml.android.util.CustomURLSpan
import com.zoho.creator.zml.android.util.CustomWebChromeClient
import com.zoho.creator.zml.android.util.CustomWebView
import com.zoho.creator.zml.android.util.IView
import com.zoho.creator.zml.android.util.OnConfigChangeListener
import com.zoho.creator.zml.android.util.RoundedImageView
import com.zoho.creator.zml.android.util.SpannableTypeface
import com.zoho.creator.zml.android.util.Tooltip
import com.zoho.creator.zml.android.util.TypefaceManager
import com.zoho.creator.zml.android.util.ZMLUtil

import java.util.Arrays
import java.util.Locale

import kotlin.math.abs

/**
 * One builder serves one context and one set of builder properties. isListItemView changes text
 * units, image loading, background images and panel structure, and isDarkTheme changes colors
 * through resolveColor. The init block initializes the chart library's Utils with the context, so
 * it is ready before any chart is created.
 */
class LayoutBuilder(private val mContext: Context, private val properties:ZMLBuilderProperties) {

    /**
     * Host callbacks. When this is null, page actions other than share do nothing, embeds and
     * viewers stay empty, and images and web content use local defaults. It must be set before
     * getPageView, because builders read it while they create views.
     */
    var mHelper: ZMLHelper? = null
    /**
     * Factor applied to every dp, sp and string size conversion below. At 1.0 it leaves ZMLUtil's
     * pixel values unchanged.
     */
    private val scale = 1.0f
	/**
	 * The page last passed to getPageView. Code outside can read it, but only getPageView sets it.
	 */
	var zmlpage: ZMLPage? = null
        private set
	/**
	 * Counter passed to the helper for HTML snippets. It is pre-incremented, so the first snippet
	 * gets 1001 and the next 1002. Other generated ids come from View.generateViewId instead.
	 */
	private var viewId = 1000
	/**
	 * Collects the generated view tags of elements whose value holds a ${...} placeholder. Leaf
	 * builders append to it through setFieldsTagToViewAndUpdateList. getPanelLayout clears it
	 * before and after building a panel and stores the joined tags on the panel view.
	 */
	private var fieldTags = mutableListOf<String>()
	init {
		Utils.init(mContext)
	}

    /**
     * Hairline color of the plain (non-card) dividers between rows and between row children.
     */
    private val PLAINVIEW_BORDER_COLOR = Color.parseColor("#e0e0e0")

	/**
	 * Single dispatch point, used by the page, row, column and panel builders and by refresh.
	 * Container types recurse back into here for their children. An element of an unknown type, or
	 * a viewer the helper declines, yields null, and every caller skips a null result.
	 */
	private fun getElementView(page: ZMLPage?, element: PageElement): IView? {
		return when (element) {
			is PageRow -> getRowView(page, element)
			is PageColumn -> getColumnView(page, element)
			is PagePanel -> getPanelView(page, element)
			is PageText -> getTextView(element)
			is PageImage -> getImageView(element)
			is PageButton -> getButtonView(element)
			is PageEmbed -> getEmbedView(element)
			is PageSnippet -> getSnippetView(element)
			is PageChart -> getChartView(element)
			is PageGauge -> getGaugeView(page, element)
			is PageWidget -> getWidgetView(element)
			is PageSearch -> getSearchView(element)
			is Viewer -> getViewerLayout(element)
			else -> null
		}
	}

	/**
	 * Builds the root vertical layout and stores the page in zmlpage before any child is built.
	 * Each top-level row is marked with setTopRow(true) before its view is made.
	 */
	fun getPageView(zmlpage: ZMLPage): View {
		this.zmlpage = zmlpage
        val rows = zmlpage.pageRows
		val pageLayout = ZMLElementLayout(mContext)
		val isCardView = isCardView(zmlpage)
		pageLayout.layoutParams = VirtualLayoutParams(MATCH_PARENT, WRAP_CONTENT)
		pageLayout.id = R.id.pageRootView
		pageLayout.setRootView(true)
		pageLayout.isFocusable = true
		pageLayout.isFocusableInTouchMode = true
		pageLayout.setBackgroundColor(zmlpage.bgColor)
		// vertical orientation
		pageLayout.orientation = VirtualLayout.VERTICAL
		// Card pages get inner padding of 10dp on the left and right and 20dp on the top and
		// bottom, each truncated to whole pixels.
		if(isCardView) {
			val horizontalPadding = dpToPx(10).toInt()
			val verticalPadding = dpToPx(20).toInt()
			pageLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
		}
		pageLayout.tag = "ZML-Layout"
		var i = 0
		val rowsCount = rows.size
		// A divider is placed before every row view except the first one added. Rows that build no
		// view therefore never leave two dividers in a row. Example: three rows where the second
		// yields null give row, divider, row.
		while (i < rowsCount) {
			val row = rows[i]
			row.setTopRow(true)
			val rowView = getElementView(zmlpage, row)
			if (rowView != null) {
				if (pageLayout.internalChildCount > 0) {
					pageLayout.addView(getDividerView(isCardView, true))
				}
				pageLayout.addView(rowView)
			}
			i++
		}
		// Plain pages also get a closing divider after the last row, so three visible rows give
		// six children: row, divider, row, divider, row, divider. Card pages end on the last row,
		// and an empty page stays empty in both modes.
		if (!isCardView && pageLayout.internalChildCount > 0) {
			pageLayout.addView(getDividerView(isCardView, true))
		}
		return pageLayout
	}

	/**
	 * Lays the row's children side by side. Only the true ROW type turns on
	 * isMeasureWithLargestChild and puts dividers between children. Layout params and gravity come
	 * from setLayoutParamsToView.
	 */
	private fun getRowView(zmlPage: ZMLPage?, zcPageRow: PageRow): IZMLView {
		val isCardView = isCardView(zmlPage)
		val rowLayout = VirtualLayout(mContext)
		// horizontal orientation
		rowLayout.orientation = VirtualLayout.HORIZONTAL
		rowLayout.id = zcPageRow.elementId
		setLayoutParamsToView(zcPageRow, rowLayout)
		rowLayout.isMeasureWithLargestChild = PageElement.ROW == zcPageRow.elementType
		// Running total of divider widths in px. It is passed to setUsedWidthInWeightedLayout
		// after all children are added.
		var childDividerSize = 0
		var isDividerAdded: Boolean
		val childCount = zcPageRow.childCount
		for (i in 0 until childCount) {
			isDividerAdded = false
			val element = zcPageRow.getChildElement(i)
			val elementView = if (element != null) getElementView(zmlPage, element) else null
			if (elementView == null) {
				continue
			}
			// A divider goes only between two visible children of a ROW-type row. Other row types
			// get no dividers, and childDividerSize stays 0.
			if (rowLayout.internalChildCount > 0 && PageElement.ROW == zcPageRow.elementType) {
				rowLayout.addView(getDividerView(isCardView, false))
				isDividerAdded = true
			}
			rowLayout.addView(elementView)
			// Each divider adds its own width to the total: 10dp per gap in card view, and 0.8dp
			// truncated to whole pixels otherwise. Example: if dpToPx(10) gives 30, a card row
			// with four visible children has three gaps and reports 90 px.
			if (isDividerAdded) {
				if (isCardView) {
					childDividerSize += dpToPx(10).toInt()
				} else {
					childDividerSize += dpToPx(0.8f).toInt()
				}
			}
		}
		rowLayout.setUsedWidthInWeightedLayout(childDividerSize)
		return rowLayout
	}

	/**
	 * Builds a vertical column. Only PANEL_COLUMN types that need drawing get a full
	 * ZMLElementLayout: those with an action, a visible background or overlay, a border, or a
	 * background image. Every other column becomes a light VirtualLayout that uses the element id
	 * as its view id.
	 */
	private fun getColumnView(zmlPage: ZMLPage?, zcPageColumn: PageColumn): IZMLView {
		val isCardView = isCardView(zmlPage)
		var elementLayout: ZMLElementLayout? = null
		val columnLayout: IZMLViewGroup
		// a styled or clickable column needs a full element layout, otherwise a light virtual layout is enough
		if (PageElement.PANEL_COLUMN == zcPageColumn.elementType && (zcPageColumn.action != null
					|| !ZMLUtil.isTransparentColor(zcPageColumn.bgColor) || isBorderAvailable(zcPageColumn)
					|| !ZMLUtil.isTransparentColor(zcPageColumn.overlayColor) || zcPageColumn.backgroundImage != null)) {
			val columnElementLayout = ZMLElementLayout(mContext)
			// The styled layout keeps the element id as a tag rather than as its view id, unlike
			// the virtual branch.
			columnElementLayout.setTag(R.id.elementId, zcPageColumn.elementId)
			columnElementLayout.setBackgroundColor(resolveColor(zcPageColumn.bgColor))
			setOnClickForElement(zcPageColumn, columnElementLayout)
			columnElementLayout.orientation = VirtualLayout.VERTICAL
			if (!ZMLUtil.isTransparentColor(zcPageColumn.overlayColor)) {
				columnElementLayout.setOverlayColor(zcPageColumn.overlayColor)
			}
			// The border width is converted from dp. The shared color and the four side colors are
			// passed on unchanged.
			columnElementLayout.setBorderWidth(dpToPx(zcPageColumn.borderWidth).toInt())
			columnElementLayout.setBorderColor(zcPageColumn.borderColor)
			columnElementLayout.setLeftBorderColor(zcPageColumn.leftBorderColor)
			columnElementLayout.setTopBorderColor(zcPageColumn.topBorderColor)
			columnElementLayout.setRightBorderColor(zcPageColumn.rightBorderColor)
			columnElementLayout.setBottomBorderColor(zcPageColumn.bottomBorderColor)
			// Registers this column in fieldTags when its fieldValues contain a ${...}
			// placeholder.
			setFieldsTagToViewAndUpdateList(zcPageColumn.fieldValues, columnElementLayout)
			elementLayout = columnElementLayout
			columnLayout = columnElementLayout
		} else {
			val columnVirtualLayout = VirtualLayout(mContext)
			columnVirtualLayout.id = zcPageColumn.elementId
			columnVirtualLayout.orientation = VirtualLayout.VERTICAL
			columnLayout = columnVirtualLayout
		}
		columnLayout.setPadding(dpToPx(zcPageColumn.paddingLeft).toInt(), dpToPx(zcPageColumn.paddingTop).toInt(),
			dpToPx(zcPageColumn.paddingRight).toInt(), dpToPx(zcPageColumn.paddingBottom).toInt())
		setLayoutParamsToView(zcPageColumn, columnLayout)
		// Only columns built as ZMLElementLayout get a background image. A COLUMN-type column that
		// has one is built as a VirtualLayout and draws no image.
		if (elementLayout != null) {
			val backgroundImage = zcPageColumn.backgroundImage
			if (backgroundImage != null) {
				setBackgroundImageToElementView(backgroundImage, elementLayout)
			}
		}
		// Null children and children that build no view are skipped before any divider or title is
		// added, so they leave no gap.
		for (i in 0 until zcPageColumn.childCount) {
			val element = zcPageColumn.getChildElement(i) ?: continue
			val elementView = getElementView(zmlPage, element) ?: continue
			// Only COLUMN types add dividers, titles and tags between children. Other column types
			// add the child views alone.
			if (zcPageColumn.elementType == PageElement.COLUMN) {
				if (columnLayout.internalChildCount > 0) {
					columnLayout.addView(getDividerView(isCardView, true))
				}
				// A public title is preferred; otherwise the internal title is used. isHidden is
				// true when the chosen title equals titleInternal, as happens when no public title
				// is set.
				val title = element.title ?: element.titleInternal
				if (title != null) {
					columnLayout.addView(getElementTitleView(zmlPage, title, element.titleInternal == title))
				}
				// The element and its id are stored as tags on the child view. Refresh code reads
				// the elementInstance tag to find it later. On card pages each child is also
				// rounded and elevated.
				if (elementView is View) {
					elementView.setTag(R.id.elementInstance, element)
					elementView.setTag(R.id.elementId, element.elementId)
					if (isCardView) {
						applyColumnCardConfigurations(elementView)
					}
				}
			}
			columnLayout.addView(elementView)
		}
		return columnLayout
	}

    /**
     * Gives a view a card look. It clips the view to its outline and sets a 2dp elevation. When
     * the background is a plain ColorDrawable, it is replaced by a gradient drawable of the same
     * color with a 3dp corner radius; other backgrounds, or none, are kept. It is called while
     * building COLUMN children and again when refresh swaps in a rebuilt child.
     */
    private fun applyColumnCardConfigurations(view: IView) {
        if(view is View) {
            view.clipToOutline = true
            ViewCompat.setElevation(view, dpToPx(2))
            val originalBackground = view.background
            if(originalBackground is ColorDrawable) {
                view.background = ZMLUtil.getGradientDrawable(originalBackground.color, 0, dpToPx(3))
            }
        }
    }

    /**
     * True only when the width is positive and at least one color is non-zero. A width of 2 with
     * every color 0 counts as no border.
     */
    private fun isBorderAvailable(column: PageColumn): Boolean {
        return column.borderWidth > 0 && (column.borderColor != 0 ||
                column.leftBorderColor != 0 || column.topBorderColor != 0 ||
                column.rightBorderColor != 0 || column.bottomBorderColor != 0)
    }

    /**
     * Card dividers are empty 10dp spacers; plain dividers are gray 0.8dp lines.
     * isHorizontalLayout means the divider separates items stacked vertically, so its height is
     * set and its width is 0 (card) or MATCH_PARENT (plain). Otherwise its width is set, for items
     * placed side by side.
     */
    private fun getDividerView(isCardView: Boolean, isHorizontalLayout: Boolean): IView {
        return if(isCardView) {
            val dividerLayout = VirtualLayout(mContext)
            if (isHorizontalLayout) {
                dividerLayout.layoutParams = VirtualLayoutParams(0, dpToPx(10).toInt())
            } else {
                dividerLayout.layoutParams = VirtualLayoutParams(dpToPx(10).toInt(), 0)
            }
            dividerLayout
        } else {
            val rowDividerLayout = CustomFrameLayout(mContext)
            rowDividerLayout.id = R.id.elementDivider
            rowDividerLayout.setBackgroundColor(PLAINVIEW_BORDER_COLOR)
            if (isHorizontalLayout) {
                rowDividerLayout.layoutParams = VirtualLayoutParams(MATCH_PARENT, dpToPx(0.8f).toInt())
            } else {
                rowDividerLayout.layoutParams = VirtualLayoutParams(dpToPx(0.8f).toInt(), MATCH_PARENT)
            }
            rowDividerLayout
        }
    }

    /**
     * Casts the panel layout to IView for the dispatcher.
     */
    private fun getPanelView(page: ZMLPage?, zcPagePanel: PagePanel): IView {
		return getPanelLayout(page, zcPagePanel) as IView
	}

	/**
	 * Builds a panel. Outside list item views the panel is horizontal, with a hidden content
	 * loader first and a weighted vertical content layout second. In list item views the children
	 * go straight into the panel, which is switched to vertical, and there is no loader.
	 */
	internal fun getPanelLayout(zmlPage: ZMLPage?, zcPagePanel: PagePanel): View {
		val panelView = ZMLElementLayout(mContext)
		panelView.setTag(R.id.elementInstance, zcPagePanel)
        panelView.orientation = VirtualLayout.HORIZONTAL
		val params = VirtualLayoutParams(MATCH_PARENT, MATCH_PARENT)
		// Vertical gravity starts at 121 and becomes 120 below when the separate content layout is
		// used.
		params.setVGravity(121)
        panelView.layoutParams = params
		// Clears tags left from earlier builds, so only elements built inside this panel are
		// collected while the children below are created.
		fieldTags.clear()
		var panelContentParentLayout: IZMLViewGroup = panelView
		if(properties.isListItemView) {
			panelView.orientation = VirtualLayout.VERTICAL
		} else {
        	panelView.addView(getContentLoader(View.GONE) as IView)
	        params.setVGravity(120)
			val panelContentLayout = VirtualLayout(mContext)
	        panelContentLayout.orientation = VirtualLayout.VERTICAL
			val contentLayoutParams = VirtualLayoutParams(0, MATCH_PARENT)
	        // Width 0 with weight 100 leaves the content width to the weight rather than to the
	        // child sizes.
	        contentLayoutParams.setWeight(100f)
	        contentLayoutParams.setVGravity(121)
	        panelContentLayout.layoutParams = contentLayoutParams
	        panelContentParentLayout = panelContentLayout
		}
		for (i in 0 until zcPagePanel.childCount) {
			val element = zcPagePanel.getChildElement(i)
			val view = if (element != null) getElementView(zmlPage, element) else null
			if (view == null) {
				continue
			}
			panelContentParentLayout.addView(view)
		}
		// Only the non-list branch built a separate content layout, and it still has to be
		// attached after its children.
		if (panelContentParentLayout != panelView) {
			panelView.addView(panelContentParentLayout)
		}
		panelView.setBackgroundColor(resolveColor(Color.WHITE))
		// Joins the collected tags with the separator: tags 123 and 456 become
		// "123--zmlparser--456", and an empty list gives an empty string. The list is then
		// cleared, so later elements outside any panel start empty.
		panelView.setTag(R.id.field_names_list_tag, TextUtils.join("--zmlparser--", fieldTags))
		fieldTags.clear()
		return panelView
	}

	/**
	 * A text element takes one of three paths. An error gives a broken-element icon. Rich HTML
	 * containing tags outside the allowed list gives a WebView. Anything else gives a
	 * CustomTextView built from styled spans.
	 */
	private fun getTextView(text: PageText): IView {
		if (text.isErrorOccurred) {
            return getErrorView(mContext, text.errorMsg)
		}


		// Taken only when renderAsHtml is set and the value contains a tag the regex accepts.
		// "<b>Hi</b>" stays a TextView, while "<table>" switches to the WebView.
		if(text.renderAsHtml && isWebViewNeedForRichTextRendering(text.value)) {
			return getHtmlViewForTextElement(text)
		}

		val textView = CustomTextView(mContext)
		textView.setTag(R.id.elementInstance, text)
		val params = VirtualLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
		setMarginsToParam(text, params)
		textView.setHorizontallyScrolling(false)
	    // List item views size text in sp and other views in dp; see getTextSizePx.
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePx(text.textStyle.textSize))
	    textView.setTextColor(resolveColor(text.textStyle.textColor))
		textView.setBackgroundColor(resolveColor(text.bgColor))
		textView.linksClickable = true
	    textView.setLinkTextColor(ZMLUtil.getAppThemeColor(mContext))
	    textView.ellipsize = TextUtils.TruncateAt.END
		textView.setTag(R.id.elementId, text.elementId)
		textView.layoutParams = params
		// 802: center, 803: right, otherwise left
		textView.gravity = when (text.textAlignment) {
			802 -> Gravity.CENTER
			803 -> Gravity.END
			else -> Gravity.START
		}
		textView.textAlignment = when (text.textAlignment) {
			802 -> View.TEXT_ALIGNMENT_CENTER
			803 -> View.TEXT_ALIGNMENT_VIEW_END
			else -> View.TEXT_ALIGNMENT_VIEW_START
		}

		// Zero or a negative count keeps the view's default line limit.
		if (text.numOfLines > 0) {
			textView.maxLines = text.numOfLines
		}

		// Built as prefix, value and suffix, each with its own spans. Prefix "$", value "10" and
		// suffix "USD" give "$ 10 USD".
		val elementValue = SpannableStringBuilder()

		// The prefix is added only when it has text and a style, so a prefix without a style is
		// dropped. A space is appended so the prefix does not touch the value.
		if (!TextUtils.isEmpty(text.prefixValue) && text.prefixTextStyle != null) {
			val prefixStyle = text.prefixTextStyle!!
			val prefixTextStyle =  SpannableString(text.prefixValue+" ")
			// EXCLUSIVE_EXCLUSIVE keeps the prefix color, size and typeface from spreading onto
			// text added next to it.
			prefixTextStyle.setSpan(ForegroundColorSpan(resolveColor(prefixStyle.textColor)), 0, prefixTextStyle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			prefixTextStyle.setSpan(AbsoluteSizeSpan(getTextSizePx(prefixStyle.textSize).toInt()), 0, prefixTextStyle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            prefixTextStyle.setSpan(SpannableTypeface(prefixStyle.fontFamily, TypefaceManager.getTypeface(mContext, prefixStyle)), 0, prefixTextStyle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			elementValue.append(prefixTextStyle)
		}

		// Uppercasing uses the device's default locale.
		val value = if (text.textStyle.isUppercase) {
			text.value.uppercase(Locale.getDefault())
		} else {
			text.value
		}

		var elementText: CharSequence = value
		// "</br>" and "</br >" are rewritten to "<br>" before parsing, so they are read as line
		// breaks. The parse uses compact mode with no image getter or tag handler.
		if (text.renderAsHtml) {
            val spannedText = HtmlCompat.fromHtml(value.replace(Regex("</br\\s?>"), "<br>"), HtmlCompat.FROM_HTML_MODE_COMPACT, null, null)
			elementText = spannedText
			val urlSpans = spannedText.getSpans(0, spannedText.length, URLSpan::class.java)

			// Links are rewired only when the parsed text has at least one URLSpan. HTML without
			// links keeps the parsed text and the default movement method.
			if (urlSpans.isNotEmpty()) {
				val spannable = SpannableString(spannedText)
				textView.isClickable = true
				textView.movementMethod = LinkMovementMethod.getInstance()
				// Each URLSpan is replaced by a CustomURLSpan over the same range, so a tap
				// reaches the helper instead of the platform's default link handling.
				for (urlSpan in urlSpans) {
					val spanStart = spannable.getSpanStart(urlSpan)
					val spanEnd = spannable.getSpanEnd(urlSpan)
					spannable.removeSpan(urlSpan)
					val zmlSpan = CustomURLSpan(urlSpan.url, false, object : CustomURLSpan.URLClickListener {
						override fun onURLClick(span: CustomURLSpan, widget: View?, url: String) {
							// The first tap creates an OPEN_URL action and stores it on the span;
							// later taps reuse it and overwrite url and target. With no helper the
							// tap does nothing.
							val action = span.tag as? PageAction ?: PageAction(PageAction.OPEN_URL)
							span.tag = action
							action.paramsMap.put("url", url)
							action.paramsMap.put("target", "new-window")
							mHelper?.executePageAction(action)
						}

					})
					spannable.setSpan(zmlSpan, spanStart, spanEnd, 0)
				}

				elementText = spannable
			}
		}

        // The typeface is set on the view and also spanned over the whole value with INCLUSIVE
        // flags, so the value keeps it next to differently styled prefix and suffix spans.
        val contentString = SpannableStringBuilder(elementText)
        val typeface = TypefaceManager.getTypeface(mContext, text.textStyle)
        textView.typeface = typeface
        contentString.setSpan(SpannableTypeface(text.textStyle.fontFamily, typeface), 0, contentString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
		elementValue.append(contentString)

		// The suffix follows the same rule as the prefix: it needs text and a style, and a leading
		// space separates it from the value.
		if(!TextUtils.isEmpty(text.suffixValue) && text.suffixTextStyle != null) {
			val suffixStyle = text.suffixTextStyle!!
			val suffixTextSpan = SpannableString(" "+text.suffixValue)
			suffixTextSpan.setSpan(ForegroundColorSpan(resolveColor(suffixStyle.textColor)), 0, suffixTextSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			suffixTextSpan.setSpan(AbsoluteSizeSpan(getTextSizePx(suffixStyle.textSize).toInt()), 0, suffixTextSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			suffixTextSpan.setSpan(SpannableTypeface(suffixStyle.fontFamily, TypefaceManager.getTypeface(mContext, suffixStyle)), 0, suffixTextSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			elementValue.append(suffixTextSpan)
		}

		textView.setText(elementValue)
	    // The underline is a paint flag, so it applies to the whole text, prefix and suffix
	    // included.
	    textView.paint.isUnderlineText = text.textStyle.isUnderlineEnabled

		// Click handling and placeholder detection use the raw value, so a ${...} placeholder is
		// found before uppercasing or HTML parsing change the text.
		setOnClickForElement(text, textView)
		setFieldsTagToViewAndUpdateList(text.value, textView)
		return textView
	}

    /**
     * True when the content has any opening or closing tag whose name is not in the allowed list.
     * "<br/>" and "<span>" do not match, while "<table>" and "<img>" do.
     */
    private fun isWebViewNeedForRichTextRendering(htmlContent: String): Boolean {
        return htmlElementsRegex.containsMatchIn(htmlContent)
    }

    /**
     * Renders a text element as HTML in a WebView without scroll bars or zoom controls, with
     * JavaScript and DOM storage off. The prefix, value and suffix are wrapped in spans styled by
     * getStyleString.
     */
    private fun getHtmlViewForTextElement(text: PageText): IView {

        val webView = CustomWebView(mContext)
        webView.setTag(R.id.elementInstance, text)

        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        val settings = webView.settings;
        settings.builtInZoomControls = false
        settings.loadWithOverviewMode = true
        settings.javaScriptEnabled = false
        settings.domStorageEnabled = false
        // textZoom 100 stops the system font scale from enlarging the content. In list item views
        // the WebView keeps its default text zoom.
        if (!properties.isListItemView) {
            settings.textZoom = 100
        }

        val params = VirtualLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        setMarginsToParam(text, params)
        webView.setTag(R.id.elementId, text.elementId)
        webView.layoutParams = params
        webView.webViewClient = WebViewClient()
        webView.setBackgroundColor(Color.TRANSPARENT);

        val textAlignment = when(text.textAlignment) {
            802 -> "center"
            803 -> "right"
            else -> "left"
        }

        val htmlContent = StringBuilder()
        // Links inside the element take the app theme color with no underline, and the outer span
        // carries the element's own style and background. Prefix, value and suffix are inserted as
        // raw HTML, without escaping.
        htmlContent.append("<html><head><style>#zmlTextElement a{text-decoration:none;color:${ZMLUtil.getRGBColorString(ZMLUtil.getAppThemeColor(mContext))}</style></head><body style='padding:0px;margin:0px;'><div id='zmlTextElement' style='text-align:${textAlignment};max-width:100%;'><span style='display:inline-block;text-align:inherit;${getStyleString(text.textStyle, text.bgColor)}'>")

        // A blank prefix or suffix adds no span. Unlike the TextView path, no separating space is
        // inserted.
        if (!text.prefixValue.isBlank()) {
            htmlContent.append("<span style='${getStyleString(text.prefixTextStyle, Color.TRANSPARENT)}'>${text.prefixValue}</span>")
        }

        htmlContent.append("<span>${text.value}</span>")

        if (!text.suffixValue.isBlank()) {
            htmlContent.append("<span style='${getStyleString(text.suffixTextStyle, Color.TRANSPARENT)}'>${text.suffixValue}</span>")
        }

        htmlContent.append("</span></div></body></html>")

        val content = htmlContent.toString()

        // When the helper declines, or there is no helper, the content is loaded here.
        if (mHelper?.doChangesAndLoadRichTextData(webView, content) != true) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }

        return webView
    }

    /**
     * Turns a text style into inline CSS. The size is the style's raw value in px, not converted.
     * Example: size 14, bold, transparent colors gives
     * "white-space:normal;font-size:14.0px;font-weight:600;". A null style gives an empty string,
     * so the span gets an empty style attribute.
     */
    private fun getStyleString(textStyle: TextStyle?, backgroundColor: Int): String {
        if(textStyle == null) {
            return ""
        }
        val styles = StringBuilder("white-space:normal;font-size:${textStyle.textSize}px;")
        if (!ZMLUtil.isTransparentColor(textStyle.textColor)) {
            styles.append("color:${ZMLUtil.getRGBColorString(textStyle.textColor)};")
        }
        if (!ZMLUtil.isTransparentColor(backgroundColor)) {
            styles.append("background-color:${ZMLUtil.getRGBColorString(backgroundColor)};")
        }
        if (textStyle.isUnderlineEnabled) {
            styles.append("text-decoration:underline;")
        }
        if (textStyle.isUppercase) {
            styles.append("text-transform:uppercase;")
        }
        if (textStyle.isItalic) {
            styles.append("font-style:italic;")
        }
        if (textStyle.isBold) {
            styles.append("font-weight:600;")
        }
        return styles.toString()
    }

    /**
     * Does nothing unless there is a view and the element has an action. On API 23 and above,
     * views other than images and buttons get a ripple foreground, since View.setForeground needs
     * that level.
     */
    private fun setOnClickForElement(element: PageElement?, elementView: View?) {
		if (element == null || element.action == null || elementView == null) {
			return
		}
        elementView.isClickable = true
		if (PageElement.IMAGE != element.elementType &&
            PageElement.BUTTON != element.elementType && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			elementView.foreground = ZMLUtil.getRippleDrawable(null, null)
		}
		// The action is read again on every click, so a later change to element.action is picked
		// up, and a click is ignored if the action has become null.
		elementView.setOnClickListener(View.OnClickListener {
			val action = element.action ?: return@OnClickListener
			// 206: share action
			if (PageAction.SHARE == action.actionType && !TextUtils.isEmpty(action.getContentString())) {
				val sendIntent = Intent()
				sendIntent.action = Intent.ACTION_SEND
				sendIntent.type = "text/plain"
				sendIntent.putExtra(Intent.EXTRA_TEXT, action.getContentString())
				mContext.startActivity(Intent.createChooser(sendIntent, mContext.getString(R.string.zml_action_shareusing)))
			} else {
				mHelper?.executePageAction(action)
			}
		})
	}

	/**
	 * Builds an image element. Icon types become a text view drawn in the icon typeface. Other
	 * types become a RoundedImageView, and Glide fills it from a resolved URL, except in list item
	 * views, where no load starts here.
	 */
	private fun getImageView(image: PageImage): IView {
		val imageView: View
		val params = VirtualLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
		// The element's width and height override WRAP_CONTENT. In list item views a percentage
		// height is skipped.
		setWidthAndHeightToParams(image, params, properties.isListItemView)
		setMarginsToParam(image, params)
		val cornerRadius = dpToPx(image.cornerRadius)
		// The background drawable exists only for a non-transparent bgColor. It becomes the icon's
		// background or Glide's placeholder, and stays null otherwise.
		var imageBackground: GradientDrawable? = null
		if (!ZMLUtil.isTransparentColor(image.bgColor)) {
			imageBackground = GradientDrawable()
            imageBackground.shape = GradientDrawable.RECTANGLE
            imageBackground.setColor(resolveColor(image.bgColor))
            imageBackground.cornerRadius = cornerRadius
		}
		// 901: icon
		if (901 == image.imageType) {
			// Icon images are text drawn in the icon typeface. The value is a hex code point, so
			// "e900" becomes the character "&#xe900".
			val iconTextView = CustomTextView(mContext)

            imageView = iconTextView
            iconTextView.gravity = Gravity.CENTER
			iconTextView.typeface = TypefaceManager.getIconTypeface(mContext, image.isSolidIcon)
	        // The icon size is in dp and is set as a pixel text size.
	        iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(image.iconSize))
			if (!image.value.isNullOrEmpty()) {
                iconTextView.text = ZMLUtil.fromHTML("&#x" + image.value)
			}
	        iconTextView.setTextColor(resolveColor(image.color))
            // A null background here clears any background on the icon view.
            ViewCompat.setBackground(imageView, imageBackground)
		} else {
			val roundedImageView = RoundedImageView(mContext)
            // Starts with center-crop. List item views without a fixed size switch below to
            // CENTER_INSIDE with adjustViewBounds.
            roundedImageView.scaleType = ImageView.ScaleType.CENTER_CROP
			roundedImageView.cornerRadius = cornerRadius
            // Set from isListItemView, then turned off again below when a list item image has no
            // fixed size.
            params.setScaleIfWidthHeightExceeds(properties.isListItemView)
			if(properties.isListItemView) {
				// A negative width or height means a non-fixed size such as WRAP_CONTENT (-2)
				// rather than a pixel count.
				if(params.width < 0 || params.height < 0) {
					roundedImageView.adjustViewBounds = true
					roundedImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
					params.setScaleIfWidthHeightExceeds(false)
				}
			} else if (!image.value.isNullOrBlank()) {
                var imageUrl: Any? = null
				val url = image.value
				if (url != null) {
                    imageUrl = url;
					// Only types 902 and 903 produce a URL. Each asks the helper first and falls
					// back to the raw URL or a query-encoded copy. Any other type sets imageUrl to
					// null, so nothing is loaded.
					when (image.imageType) {
						902 -> {
                            imageUrl = mHelper?.getGalleryImageDownloadURL(url)
                            if (imageUrl == null) {
                                imageUrl = url
                            }
						}
						903 -> {
                            imageUrl = mHelper?.transformImageUrl(url)
                            if (imageUrl == null) {
                                imageUrl = ZMLUtil.getUrlWithEncodedQuery(url)
                            }
						}
                        else -> imageUrl = null
					}
				}

				// Uses the helper's Glide request manager when there is one, otherwise a manager
				// from ZMLUtil for this context.
				val glideManager = mHelper?.getGlideRequestManager() ?: ZMLUtil.getGlideInstance(mContext)

                if (imageUrl is GlideUrl || (imageUrl is String && (imageUrl).isNotBlank())) {
                    // When both sizes are positive, the decode is resized to the view's size, so
                    // 120x80 px params request 120x80. Otherwise the original size is requested.
                    // Both cases center-crop.
                    val options = if(params.width > 0 && params.height > 0) {
                        RequestOptions().override(params.width, params.height).centerCrop()
                    } else {
                        RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).centerCrop()
                    }
                    glideManager.load(imageUrl)
                        .placeholder(imageBackground)
                        .apply(options)
                        .into(roundedImageView)
                }
			}
            imageView = roundedImageView
		}
        setOnClickForElement(image, imageView)
        imageView.layoutParams = params
        // Registers the view in fieldTags when the image value contains a ${...} placeholder.
        setFieldsTagToViewAndUpdateList(image.value, imageView)
		return imageView as IView
	}

	/**
	 * Builds a button with a minimum size of 80x45dp and fixed padding. Setting
	 * transformationMethod to null shows the text in its own case instead of the platform's
	 * all-caps button style.
	 */
	private fun getButtonView(button: PageButton): IView {
		val elementView = CustomButton(mContext)
        val minWidth = dpToPx(80)
        elementView.minWidth = minWidth.toInt()
        val minHeight = dpToPx(45)
        elementView.minHeight = minHeight.toInt()
        elementView.transformationMethod = null
        elementView.setPadding(dpToPx(16).toInt(), dpToPx(7).toInt(), dpToPx(16).toInt(), dpToPx(9).toInt())
		val params = VirtualLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
		setMarginsToParam(button, params)
		// 1001: pill button
		val cornerRadius: Float = when {
            button.cornerRadius > 0 -> dpToPx(button.cornerRadius)
            1001 == button.buttonType -> Float.MAX_VALUE
            else -> dpToPx(3)
        }
        var elevationDrawable: GradientDrawable? = null
        if (!ZMLUtil.isTransparentColor(button.bgColor)) {
            elevationDrawable = GradientDrawable()
            elevationDrawable.shape = GradientDrawable.RECTANGLE
            elevationDrawable.setColor(resolveColor(button.bgColor))
            elevationDrawable.cornerRadius = cornerRadius
        }
        // A colored button gets a ripple masked to the same rounded shape (eight radii, two per
        // corner) and a 4dp elevation. Every margin grows by the elevation in px to leave room for
        // the shadow, so a 5 px margin with 8 px elevation becomes 13 px.
        if(elevationDrawable != null) {
            val elevation = dpToPx(4)
            val rippleMaskShape = FloatArray(8)
            Arrays.fill(rippleMaskShape, cornerRadius)
            elementView.background = ZMLUtil.getRippleDrawable(elevationDrawable, RoundRectShape(rippleMaskShape, null, null))
            elementView.elevation = elevation
            val elevationMargin = elevation.toInt()
            params.setMargins(params.leftMargin + elevationMargin, params.topMargin + elevationMargin,
                    params.rightMargin + elevationMargin, params.bottomMargin + elevationMargin)
        } else {
            // A transparent button gets no background at all, so it has no ripple mask, no
            // elevation and no extra margin.
            ViewCompat.setBackground(elementView, elevationDrawable)
        }

		// A null buttonText stays null whether or not uppercase is set.
		elementView.text = if (button.buttonTextStyle.isUppercase) {
			button.buttonText?.uppercase(Locale.getDefault())
		} else {
			button.buttonText
		}
		elementView.setTextColor(resolveColor(button.buttonTextStyle.textColor))
        elementView.paint.isUnderlineText = button.buttonTextStyle.isUnderlineEnabled
        elementView.typeface = TypefaceManager.getTypeface(mContext, button.buttonTextStyle)
        elementView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePx(button.buttonTextStyle.textSize))
		setOnClickForElement(button, elementView)
        elementView.layoutParams = params
		return elementView
	}

	/**
	 * Only "form" and "report" embeds ask the helper for a view. Other types, or a null answer,
	 * leave an empty white container. The container gets a new generated id on every build.
	 */
	private fun getEmbedView(embed: PageEmbed): IView {

		val embedType = embed.type
		val embedParent = CustomLinearLayout(mContext)
        embedParent.layoutParams = VirtualLayoutParams(MATCH_PARENT, WRAP_CONTENT)
		embedParent.setBackgroundColor(Color.WHITE)
        embedParent.id = getViewID()
		var editView: View? = null
		val isForm = "form" == embedType
		val isView = "report" == embedType
		if (isForm || isView) {
            editView = mHelper?.getEmbedView(embed)
		}

		if (editView != null) {
            embedParent.addView(editView)
		}

        return embedParent
	}

	/**
	 * Builds a snippet inside a white container that clips its children. It returns that container
	 * empty when no branch yields a view.
	 */
	private fun getSnippetView(snippet: PageSnippet): IView {
		val snippetParent = CustomLinearLayout(mContext)
		snippetParent.layoutParams = VirtualLayoutParams(MATCH_PARENT, WRAP_CONTENT)
        snippetParent.clipChildren = true
        snippetParent.setBackgroundColor(Color.WHITE)
		var snippetView: View? = null
		val snippetType = snippet.type
		// 100: HTML snippet
		if (snippetType == 100) {
            // The helper gets the first chance, with a freshly incremented viewId. Without a
            // helper view, non-empty HTML is loaded into a local WebView sized to wrap its
            // content.
            snippetView = mHelper?.getHTMLSnippetView(snippet, ++viewId)

			if (snippetView == null && !TextUtils.isEmpty(snippet.htmlContent)) {
                snippetView = getWebView(WRAP_CONTENT)
				(snippetView as WebView).loadDataWithBaseURL(null, snippet.htmlContent, "text/html", "utf-8", null)
                snippetView.id = getViewID()
			}

		} else if (!TextUtils.isEmpty(snippet.url)) {
			// For URL snippets, width defaults to MATCH_PARENT and height to 200dp in px, unless
			// the snippet gives values. The width is used only by the helper call below.
			val url = snippet.url!!
			val uri = Uri.parse(url)
			var width: Int = MATCH_PARENT
			if (!TextUtils.isEmpty(snippet.width)) {
				width = ZMLUtil.stringToPX(snippet.width!!, MATCH_PARENT)
			}
			var height = ZMLUtil.dpToPx(200)
			if (!TextUtils.isEmpty(snippet.height)) {
				height = ZMLUtil.stringToPX(snippet.height!!, height)
			}

			val host = uri.host

            // Hosts containing youtube.com, ignoring case, are wrapped in an iframe page. The
            // iframe height is the same pixel value as the WebView, and the URL is HTML-encoded
            // for the src attribute.
            if (host != null && host.contains("youtube.com", true)) {
				val iframeHTML = "<html><body><iframe width=\"100%\" height=\"$height\" src=\"${TextUtils.htmlEncode(url)}\" frameborder=\"0\" allowfullscreen></iframe></body></html>"
                snippetView = getWebView(height)
				snippetView.loadDataWithBaseURL(null, iframeHTML, "text/html", "utf-8", null)
            } else {
                // Any other URL goes to the helper with the computed size. Without a helper view,
                // a local WebView of that height loads the URL directly.
                snippetView = mHelper?.getEmbedView(url, width, height)
				if (snippetView == null) {
                    snippetView = getWebView(height)
                    snippetView.loadUrl(url)
				}
			}
		}

		if (snippetView != null) {
            snippetParent.addView(snippetView)
		}

        return snippetParent
	}
    /**
     * Builds a chart card in four steps. It checks for data, parses the legend position, builds
     * the data sets for the chart type, then applies shared axis, legend and size settings. It
     * also sets up a full-screen dialog that the chart moves into on a single tap and back out of
     * on dismiss.
     */
    private fun getChartView(chart: PageChart): IView {
        val layout = CustomLinearLayout(mContext)
        layout.setTag(R.id.elementInstance, chart)
        layout.layoutParams = VirtualLayoutParams(MATCH_PARENT, WRAP_CONTENT)
        // A hidden content loader is always the first child. Refresh code shows it while data
        // reloads.
        layout.addView(getContentLoader(View.GONE))
        if(ZMLUtil.isTransparentColor(chart.bgColor)) {
            layout.setBackgroundColor(Color.WHITE)
        } else {
            layout.setBackgroundColor(chart.bgColor)
        }
        val isStackedChart = chart.isStackedChart
        var chartHeight = dpToPx(250).toInt()

        // With no data, a 200dp message replaces the chart. Non-stacked charts need
        // columnDataList; stacked charts need either dataSets or columnDataList.
        if((!isStackedChart && ZMLUtil.isEmptyList(chart.columnDataList)) ||
            (isStackedChart && ZMLUtil.isEmptyList(chart.dataSets) && ZMLUtil.isEmptyList(chart.columnDataList))) {
            val msg = mContext.resources.getString(R.string.commonerror_message_nodataavailable)
            layout.addView(getErrorMessageTextView(msg))
            return layout
        }

        var horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        var verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        var orientation = Legend.LegendOrientation.HORIZONTAL

        val legendPosition = chart.legendPosition

        // legendPosition is split on dots. "left.top" gives LEFT, VERTICAL and TOP; "bottom" keeps
        // CENTER, HORIZONTAL and BOTTOM. A first part other than left or right keeps the
        // horizontal defaults, and a trailing dot adds no empty part.
        val splitLegendValue =
            legendPosition.split("\\.".toRegex()).dropLastWhile {it.isEmpty()}.toTypedArray()
        if (splitLegendValue.isNotEmpty()) {
            if (splitLegendValue[0] == "left") {
                horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
                orientation = Legend.LegendOrientation.VERTICAL
            } else if (splitLegendValue[0] == "right") {
                horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
                orientation = Legend.LegendOrientation.VERTICAL
            }
        }

        if (splitLegendValue.size >= 2) {
            if (splitLegendValue[1] == "top") {
                verticalAlignment = Legend.LegendVerticalAlignment.TOP
            } else if (splitLegendValue[1] == "center") {
                verticalAlignment = Legend.LegendVerticalAlignment.CENTER
            }
        }

        val xAxisValues = ArrayList<String>()
        val chartView: Chart<*>
        // A copy of the chart's colors. When the copy is non-empty the library's material palette
        // is appended, which adds more colors for the modulo lookups below.
        val dataColors = ArrayList(chart.dataColors)
        if(!dataColors.isEmpty()) {
            for (color in ColorTemplate.MATERIAL_COLORS) {
                dataColors.add(color)
            }
        }
        when (chart.chartType) {
            // bar charts
            601, 602, 603, 604, 605, 606 -> {
                val isPercentageChart = chart.isPercentChart
                val isHorizontalChart = chart.isHorizontalChart

                val barChart: BarChart = if (isHorizontalChart) {
                    HorizontalBarChart(mContext)
                } else {
                    BarChart(mContext)
                }
                chartView = barChart

                // Bar, line and scatter charts take their height from the column_chart_height
                // dimension instead of the 250dp default.
                chartHeight = mContext.resources.getDimension(R.dimen.column_chart_height).toInt()
                barChart.setDrawValueAboveBar(false)
                barChart.isHighlightFullBarEnabled = false

                var dataSets: ArrayList<IBarDataSet>

                val isGroupedBarChart: Boolean
                // Stacked bars take one BarDataSet per entry in dataSets. More than one set means
                // stacked bars grouped side by side.
                if(isStackedChart && !ZMLUtil.isEmptyList(chart.dataSets)) {
                    dataSets = ArrayList(chart.stackedGroupCount)
                    val barDataSets = chart.dataSets!!
                    isGroupedBarChart = barDataSets.size > 1
                    for (seriesIndex in barDataSets.indices) {
                        val set = barDataSets[seriesIndex]
                        val values = ArrayList<BarEntry>(set.columnData.size)

                        // Entries sit at x = 1 to n. Only the first data set supplies the x
                        // labels.
                        for (xIndex in set.columnData.indices) {
                            val data = set.columnData[xIndex]
                            if (seriesIndex == 0) {
                                xAxisValues.add(data.xValue)
                            }

                            // Each entry gets the whole values array, which the chart library
                            // draws as one stacked bar. Percent charts use the percentage values
                            // instead.
                            val value: BarEntry = if (isPercentageChart) {
                                BarEntry((xIndex + 1).toFloat(), data.valuesInPercent)
                            } else {
                                BarEntry(
                                    (xIndex + 1).toFloat(),
                                    data.values
                                )
                            }

                            value.setXYLabels(data.xValue, data.stackedSeriesNames, data.values)
                            values.add(value)
                        }
                        val dataSet = BarDataSet(values, "")
                        // The legend comes from the set's series list; the data set label itself
                        // stays empty.
                        dataSet.setLegendData(getLegendDataList(set.chartSeries))
                        dataSet.colors = set.colors
                        dataSet.setDrawValues(false)
                        dataSet.isStacked = true
                        dataSets.add(dataSet)
                    }
                } else {
                    // Non-stacked bars get one data set per value column. Each entry reads that
                    // column's value from its row, or 0 when it is missing.
                    isGroupedBarChart = chart.dataColumnGroupCount > 1
                    dataSets = ArrayList(chart.dataColumnGroupCount)
                    val columnDataList = chart.columnDataList
                    for (seriesCount in 0 until chart.dataColumnGroupCount) {

                        val values = ArrayList<BarEntry>()

                        for (xIndex in 0 until columnDataList!!.size) {
                            val data = columnDataList[xIndex]
                            val dataValue = ZMLUtil.getFloatFromArray(data.values, seriesCount, 0f)
                            val value: BarEntry = if (isPercentageChart) {
                                BarEntry((xIndex + 1).toFloat(), 100f)
                            } else {
                                BarEntry((xIndex+1).toFloat(), dataValue)
                            }
                            value.setXYLabels(data.xValue, data.getSeriesNameForValue(seriesCount), dataValue)
                            values.add(value)

                            if (seriesCount == 0) {
                                xAxisValues.add(data.xValue!!)
                            }
                        }

                        val dataSet = BarDataSet(values, "")
                        val series = ZMLUtil.getValueFromList(chart.seriesList, seriesCount, null)
                        dataSet.label = series?.seriesName ?: ""
                        // Colors cycle through the chart's colors. With three colors, series 4
                        // uses color index 1.
                        dataSet.color = (chart.dataColors[seriesCount % chart.dataColors.size])
                        dataSet.setDrawValues(false)
                        dataSets.add(dataSet)
                    }
                }

                val data = BarData(dataSets)
                data.setValueTextColor(Color.WHITE)
                barChart.data = data
                // Taps and long presses show values through this marker.
                barChart.marker = ChartMarker(barChart)

                val xAxis = barChart.xAxis
                xAxis.axisMinimum = 0f
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                xAxis.setAxisTitle(chart.xAxisTitle)
                xAxis.maxLabelWidthInDp = mContext.resources.getDimension(R.dimen.column_chart_xlabel_max_height).toInt()
                xAxis.labelRotationAngle = (if(isHorizontalChart) 0 else 65).toFloat()
                xAxis.setDrawGridLines(false)
                // Grouped bars: the axis runs from 0 to the number of x values, with labels
                // centered between ticks, and bars are grouped starting at x = 0. barWidth is (1 -
                // 0 * n) / (n + 1), so three data sets give 0.25 each.
                if (isGroupedBarChart) {
                    xAxis.axisMaximum = xAxisValues.size.toFloat()
                    xAxis.setCenterAxisLabels(true)
                    val groupSpace = 0.0f
                    val barSpace = 0.0f
                    val barWidth = ((1f /* TotalXRange */ - (groupSpace * dataSets.size))
                            / (dataSets.size + 1))
                    barChart.barData.barWidth = barWidth
                    val startPointOfBarPosition = 0f
                    barChart.groupBars(startPointOfBarPosition, barWidth, barSpace)
                } else {
                    xAxisValues.add(0, "") // Added two additional values to center the x labels
                    xAxisValues.add("")
                    // With labels a, b and c the list becomes ["", a, b, c, ""]. axisMaximum is
                    // then 4, and entries at x 1 to 3 read labels a to c.
                    xAxis.axisMaximum = (xAxisValues.size - 1).toFloat()
                    xAxis.setCenterAxisLabels(false)
                }
                // One label per x slot, and granularity 1 keeps the axis from adding labels
                // between whole x values.
                xAxis.labelCount = xAxisValues.size
                xAxis.valueFormatter = XAxisValueFormatter(xAxisValues)
                xAxis.granularity = 1f
                // Horizontal bars show values on the right axis. The left axis is disabled, but
                // its limits are still set alongside.
                if(isHorizontalChart) {
                    val leftAxis = barChart.axisLeft
                    leftAxis.isEnabled = false
                    val rightAxis = barChart.axisRight
                    rightAxis.setDrawGridLines(false)
                    rightAxis.setAxisTitle(chart.yAxisTitle)
                    // Percent charts fix the value axis to 0–100 with no bottom space.
                    if(isPercentageChart) {
                        rightAxis.spaceBottom = 0f
                        rightAxis.axisMinimum = 0f
                        rightAxis.axisMaximum = 100f
                        leftAxis.spaceBottom = 0f
                        leftAxis.axisMinimum = 0f
                        leftAxis.axisMaximum = 100f
                    } else {
                        // Non-percent horizontal bars use a bottom space of 5 (a percent of the
                        // axis range in the chart library) and the shared zero-line settings.
                        leftAxis.spaceBottom = 5f
                        rightAxis.spaceBottom = 5f
                        applyDefaultConfigForNegativeYValuesRendering(rightAxis)
                        applyDefaultConfigForNegativeYValuesRendering(leftAxis)
                    }

                } else {
                    // Vertical bars use only the left axis. It gets a bottom space of 10, or a
                    // fixed 0–100 range for percent charts.
                    val rightAxis = barChart.axisRight
                    rightAxis.isEnabled = false
                    val leftAxis = barChart.axisLeft
                    leftAxis.setDrawGridLines(false)
                    leftAxis.setAxisTitle(chart.yAxisTitle)
                    if(isPercentageChart) {
                        leftAxis.axisMaximum = 100f
                        leftAxis.axisMinimum = 0f
                        leftAxis.spaceBottom = 0f
                    } else {
                        leftAxis.spaceBottom = 10f
                        applyDefaultConfigForNegativeYValuesRendering(leftAxis)
                    }
                }
            }

            // line and area charts; 607 is the plain line chart
            607, 609, 610 -> {
                // Line and area charts. The fill flag is the only difference: a set is filled when
                // the chart type is not 607.
                val lineChart = LineChart(mContext)
                chartView = lineChart
                chartHeight = mContext.resources.getDimension(R.dimen.column_chart_height).toInt()
                xAxisValues.clear()

                var dataSets: ArrayList<ILineDataSet>
                if(isStackedChart && !ZMLUtil.isEmptyList(chart.dataSets)) {
                    dataSets = ArrayList()
                    val lineDataSets = chart.dataSets!!

                    // Running totals per x index, kept apart for positive and negative values.
                    // Positive stacks build upward and negative stacks downward from zero. They
                    // are sized from the first data set and shared by every later set.
                    var totalStackedSeriesSum: FloatArray? = null
                    var totalStackedNegativeSeriesSum: FloatArray? = null
                    var previousStackedDotSet: Array<Entry?>? = null

                    for (seriesIndex in lineDataSets.indices) {
                        val set = lineDataSets[seriesIndex]
                        if(seriesIndex == 0) {
                            totalStackedSeriesSum  = FloatArray(set.columnData.size)
                            totalStackedNegativeSeriesSum  = FloatArray(set.columnData.size)
                            previousStackedDotSet  = arrayOfNulls(set.columnData.size)
                        }

                        // One LineDataSet per stack position. Its entries hold the cumulative sum,
                        // not the raw value.
                        val maxStackValuesSize = set.maxStackValuesSize
                        for(stackIndex in 0 until maxStackValuesSize) {
                            val entries = ArrayList<Entry>()
                            val series = ZMLUtil.getValueFromList(set.chartSeries, stackIndex, null)
                            for(xIndex in set.columnData.indices) {
                                val data = set.columnData[xIndex]
                                if(seriesIndex == 0 && stackIndex == 0) {
                                    xAxisValues.add(data.xValue)
                                }
                                val dataValue = ZMLUtil.getFloatFromArray(data.values, stackIndex, 0f)
                                val sum: Float
                                // Example: values 5, -2 and 3 at one x, in stack order, give sums
                                // 5, -2 and 8.
                                if(dataValue < 0) {
                                    sum = totalStackedNegativeSeriesSum!![xIndex] + dataValue
                                    totalStackedNegativeSeriesSum[xIndex] = sum
                                } else {
                                    sum = totalStackedSeriesSum!![xIndex] + dataValue
                                    totalStackedSeriesSum[xIndex] = sum
                                }

                                val value = Entry((xIndex+1).toFloat(), sum)
                                var isPreviousLinePointUsedToGetLabelValue = false
                                // A zero value lands on an earlier point at that x. Its labels are
                                // copied from the last non-negative point there, so the marker
                                // shows that point's series and value.
                                if(dataValue == 0f) {
                                    val prevEntry = previousStackedDotSet!![xIndex]
                                    if (prevEntry != null) {
                                        value.setXYLabels(prevEntry.xLabel, prevEntry.yLabel, prevEntry.yValueToHighlight);
                                        isPreviousLinePointUsedToGetLabelValue = true
                                    }
                                }
                                if(!isPreviousLinePointUsedToGetLabelValue) {
                                    // The data row's series name is used first; a blank name falls
                                    // back to the set's series list.
                                    var seriesName = data.getSeriesNameForValue(stackIndex)
                                    if(seriesName.isBlank() && series != null) {
                                        val chartSeriesName = series.seriesName
                                        if (chartSeriesName != null) {
                                            seriesName = chartSeriesName
                                        }
                                    }
                                    value.setXYLabels(data.xValue, seriesName, dataValue)
                                }
                                entries.add(value)
                                // Only points at or above zero become the reference for later zero
                                // values.
                                if(sum >= 0) {
                                    previousStackedDotSet!![xIndex] = value
                                }
                            }
                            val seriesName = series?.seriesName ?: ""
                            val dataSet = LineDataSet(entries, seriesName, true)
                            // Colors index by the set's stack width: with maxStackValuesSize 3,
                            // set 1 and stack 2 use color 5, wrapped by the color count.
                            val dataSetColor = dataColors[(set.maxStackValuesSize * seriesIndex + stackIndex) % dataColors.size]
                            dataSet.color = dataSetColor
                            dataSet.fillColor = dataSetColor
                            dataSet.setCircleColor(dataSetColor)
                            // The fill is fully opaque, so each stacked area covers whatever lies
                            // below it.
                            dataSet.fillAlpha = 255
                            dataSet.setDrawValues(false)
                            dataSet.setDrawFilled(607 != chart.chartType)
                            // Inserted at the front, so stacks A, B and C end up listed as C, B,
                            // A.
                            dataSets.add(0, dataSet)
                        }
                    }
                } else {
                    // Non-stacked lines: one data set per value column, with values read as-is and
                    // missing values read as 0.
                    dataSets = ArrayList(chart.dataColumnGroupCount)
                    val columnDataList = chart.columnDataList
                    for (seriesCount in 0 until chart.dataColumnGroupCount) {

                        val values = ArrayList<Entry>()


                        for (xIndex in 0 until columnDataList!!.size) {
                            val data = columnDataList[xIndex]

                            val dataValue = ZMLUtil.getFloatFromArray(data.values, seriesCount, 0f)
                            val value = Entry((xIndex+1).toFloat(), dataValue)
                            value.setXYLabels(data.xValue, data.getSeriesNameForValue(seriesCount), dataValue)
                            values.add(value)

                            if (seriesCount == 0) {
                                xAxisValues.add(data.xValue!!)
                            }
                        }

                        val series = ZMLUtil.getValueFromList(chart.seriesList, seriesCount, null)
                        val seriesName = series?.seriesName ?: ""
                        val dataSet = LineDataSet(values, seriesName, false)
                        val dataSetColor = chart.dataColors[seriesCount % chart.dataColors.size]
                        dataSet.color = dataSetColor
                        dataSet.setCircleColor(dataSetColor)
                        dataSet.setFillColor(dataSetColor)
                        dataSet.setDrawValues(false)
                        dataSet.setDrawFilled(607 != chart.chartType)

                        dataSets.add(dataSet)
                    }
                }
                // The x axis follows the same pattern as non-grouped bars: labels padded with ""
                // at both ends and a fixed 65° rotation.
                val xAxis = lineChart.xAxis
                xAxis.axisMinimum = 0f;
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                xAxis.setAxisTitle(chart.xAxisTitle)
                xAxis.setDrawGridLines(false)
                xAxis.maxLabelWidthInDp = mContext.resources.getDimension(R.dimen.column_chart_xlabel_max_height).toInt()
                xAxis.labelRotationAngle = 65f
                xAxisValues.add(0, "") // Added two additional values to center the x labels
                xAxisValues.add("")
                xAxis.axisMaximum = (xAxisValues.size - 1).toFloat()
                xAxis.labelCount = xAxisValues.size
                xAxis.valueFormatter = XAxisValueFormatter(xAxisValues)
                xAxis.granularity = 1f

                val rightAxis = lineChart.axisRight
                rightAxis.isEnabled = false
                lineChart.axisLeft.setDrawGridLines(false)
                lineChart.axisLeft.setAxisTitle(chart.yAxisTitle)
                lineChart.axisLeft.spaceBottom = 10f
                applyDefaultConfigForNegativeYValuesRendering(lineChart.axisLeft)

                lineChart.data = LineData(dataSets)
                lineChart.marker = ChartMarker(lineChart)
            }

            // scatter chart
            608 -> {
                val scatterChart = ScatterChart(mContext)
                chartView = scatterChart
                chartHeight = mContext.resources.getDimension(R.dimen.column_chart_height).toInt()
                // Series cycle through the library's default scatter shapes and the extended
                // colors. With k shapes, series k reuses the first shape.
                val scatterShapes = ScatterChart.ScatterShape.getAllDefaultShapes()
                val values = ArrayList<IScatterDataSet>(chart.dataColumnGroupCount)

                val columnDataList = chart.columnDataList
                for (seriesCount in 0 until chart.dataColumnGroupCount) {

                    val entries = ArrayList<Entry>()

                    for (xIndex in 0 until columnDataList!!.size) {
                        val data = columnDataList[xIndex]
                        val dataValue = ZMLUtil.getFloatFromArray(data.values, seriesCount, 0f)
                        val value = Entry((xIndex+1).toFloat(), dataValue)
                        value.setXYLabels(data.xValue, data.getSeriesNameForValue(seriesCount), dataValue)
                        entries.add(value)
                        if (seriesCount == 0) {
                            xAxisValues.add(data.xValue!!)
                        }
                    }

                    val series = ZMLUtil.getValueFromList(chart.seriesList, seriesCount, null)
                    val seriesName = series?.seriesName ?: ""
                    val scatterDataSet = ScatterDataSet(entries, seriesName)
                    scatterDataSet.setScatterShape(scatterShapes[seriesCount % scatterShapes.size])
                    scatterDataSet.scatterShapeSize = dpToPx(5f)
                    scatterDataSet.color = dataColors[seriesCount % dataColors.size]
                    scatterDataSet.setDrawValues(false)

                    values.add(scatterDataSet)
                }
                val xAxis = scatterChart.xAxis
                xAxis.axisMinimum = 0f;
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                xAxis.setAxisTitle(chart.xAxisTitle)
                xAxis.setDrawGridLines(false)
                xAxisValues.add(0, "") // Added two additional values to center the x labels
                xAxisValues.add("")
                xAxis.maxLabelWidthInDp = mContext.resources.getDimension(R.dimen.column_chart_xlabel_max_height).toInt()
                xAxis.labelRotationAngle = 65f
                xAxis.axisMaximum = (xAxisValues.size - 1).toFloat()
                xAxis.labelCount = xAxisValues.size
                xAxis.valueFormatter = XAxisValueFormatter(xAxisValues)
                xAxis.granularity = 1f

                scatterChart.axisRight.isEnabled = false
                scatterChart.axisLeft.setDrawGridLines(false)
                scatterChart.axisLeft.spaceBottom = 10f
                applyDefaultConfigForNegativeYValuesRendering(scatterChart.axisLeft)
                scatterChart.axisLeft.setAxisTitle(chart.yAxisTitle)
                val data = ScatterData(values)
                scatterChart.data = data
                scatterChart.marker = ChartMarker(scatterChart)
            }

            // radar charts
            611, 612 -> {
                val radarChart = RadarChart(mContext)
                chartView = radarChart
                // Radar charts are 400dp tall, with rotation off and a little extra top offset.
                chartHeight = ZMLUtil.dpToPx(400)
                radarChart.extraTopOffset = 5f
                radarChart.isRotationEnabled = false
                xAxisValues.clear()

                val dataSets: ArrayList<IRadarDataSet>
                // Stacked radar entries hold the running total at each x across all earlier stacks
                // and sets. A negative value is added straight into the same total, and the raw
                // value is kept for labels.
                if(isStackedChart && !ZMLUtil.isEmptyList(chart.dataSets)) {
                    dataSets = ArrayList(chart.maxStackValuesSize)
                    val radarDataSets = chart.dataSets!!
                    var totalStackedSeriesSum: FloatArray? = null
                    for (seriesIndex in radarDataSets.indices) {
                        val set = radarDataSets[seriesIndex]
                        if(seriesIndex == 0) {
                            totalStackedSeriesSum = FloatArray(set.columnData.size)
                        }
                        for(stackIndex in 0 until set.maxStackValuesSize) {
                            val series = ZMLUtil.getValueFromList(set.chartSeries, stackIndex, null)
                            val seriesName = series?.seriesName ?: ""
                            val entries = ArrayList<RadarEntry>()
                            for(xIndex in set.columnData.indices) {
                                val data = set.columnData[xIndex]
                                val dataValue = ZMLUtil.getFloatFromArray(data.values, stackIndex, 0f)
                                if(seriesIndex == 0 && stackIndex == 0) {
                                    xAxisValues.add(data.xValue)
                                }
                                // There is one running total for each x index, with no separate
                                // negative total as in the line chart.
                                totalStackedSeriesSum!![xIndex] += dataValue
                                val value = RadarEntry(totalStackedSeriesSum[xIndex])
                                value.setXYLabels(data.xValue, seriesName, dataValue)
                                entries.add(value)
                            }
                            val dataSet = RadarDataSet(entries, seriesName)
                            dataSet.setStackedChart(true)
                            val dataSetColor = dataColors[(set.maxStackValuesSize * seriesIndex + stackIndex) % dataColors.size]
                            dataSet.color = dataSetColor
                            dataSet.fillColor = dataSetColor
                            dataSet.fillAlpha = 255
                            dataSet.setDrawValues(false)
                            dataSet.setDrawFilled(true)
                            // As with stacked lines, sets are inserted at the front, so the
                            // last-built stack comes first.
                            dataSets.add(0, dataSet)
                        }
                    }
                } else {
                    dataSets = ArrayList(chart.dataColumnGroupCount)
                    val columnDataList = chart.columnDataList
                    for (seriesCount in 0 until chart.dataColumnGroupCount) {
                        val series = ZMLUtil.getValueFromList(chart.seriesList, seriesCount, null)
                        val seriesName = series?.seriesName ?: ""
                        val entries = ArrayList<RadarEntry>()
                        for (xIndex in 0 until columnDataList!!.size) {
                            val data = columnDataList[xIndex]
                            val dataValue = ZMLUtil.getFloatFromArray(data.values, seriesCount, 0f)
                            val value = RadarEntry(dataValue)
                            value.setXYLabels(data.xValue, seriesName, dataValue)
                            entries.add(value)
                            if (seriesCount == 0) {
                                xAxisValues.add(data.xValue!!)
                            }
                        }
                        val dataSet = RadarDataSet(entries, seriesName)
                        val dataSetColor = chart.dataColors[seriesCount % chart.dataColors.size]
                        dataSet.color = dataSetColor
                        dataSet.fillColor = dataSetColor
                        dataSet.setDrawValues(false)
                        dataSet.setDrawFilled(607 != chart.chartType)
                        dataSets.add(dataSet)
                    }
                }
                val xAxis = radarChart.xAxis
                xAxis.setAxisTitle(chart.xAxisTitle)
                radarChart.yAxis.setDrawLabels(false)
                // Radar labels get one trailing empty entry and no leading one.
                xAxisValues.add("")
                xAxis.labelCount = xAxisValues.size
                xAxis.valueFormatter = XAxisValueFormatter(xAxisValues)
                radarChart.data = RadarData(dataSets)
                radarChart.marker = ChartMarker(radarChart)
            }

            // pie charts; 613 is the full pie, 615 the half pie
            613, 614, 615 -> {
                val pieChart = PieChart(mContext)
                chartView = pieChart
                pieChart.setDrawEntryLabels(false)
                pieChart.isRotationEnabled = false
                pieChart.setTransparentCircleRadius(0.0f)
                // Chart type 613 removes the center hole. 615 draws a 180° arc rotated by 180°.
                // 614 keeps the library's default hole.
                if(613 == chart.chartType) {
                    pieChart.holeRadius = 0.0f
                } else if(615 == chart.chartType) {
                    pieChart.maxAngle = 180f
                    pieChart.rotationAngle = 180f
                }
                xAxisValues.clear()

                val columnDataList = chart.columnDataList!!
                val values = ArrayList<PieEntry>()
                for (xIndex in 0 until columnDataList.size) {
                    val data = columnDataList[xIndex]
                    // Only the first value of each row is used. A slice is sized by the absolute
                    // value while its label keeps the sign, so -20 gives a slice of size 20
                    // labeled -20.
                    val dataValue = ZMLUtil.getFloatFromArray(data.values, 0, 0f)
                    val dataValueForChart = abs(dataValue)
                    val value = PieEntry(dataValueForChart, data.xValue)
                    value.setXYLabels(data.xValue, data.getSeriesNameForValue(0), dataValue)
                    values.add(value)
                    xAxisValues.add(data.xValue!!)
                }

                val set = PieDataSet(values, "")
                set.valueTextSize = 10f
                set.sliceSpace = 1f
                set.colors = dataColors
                set.setDrawValues(false)
                set.selectionShift = 5f

                val pieData = PieData(set)

                pieChart.setData(pieData)
                pieChart.isHighlightPerTapEnabled = false
                pieChart.marker = ChartMarker(pieChart)

                // The half pie skips the extra top and bottom offsets; every pie gets 8 on the
                // left and right.
                if(615 != chart.chartType) {
                    pieChart.extraTopOffset = 8f
                    pieChart.extraBottomOffset = 8f
                }
                pieChart.extraLeftOffset = 8f
                pieChart.extraRightOffset = 8f
            }
            // funnel chart
            616 -> {
                // The funnel uses the first value of each row as it is, without abs, and shows
                // values on the chart.
                val inversedFunnel = FunnelChart(mContext)
                chartView = inversedFunnel
                inversedFunnel.setExtraOffsets(12f, 15f, 12f, 12f)
                inversedFunnel.setDrawValues(true)
                xAxisValues.clear()

                val columnDataList = chart.columnDataList!!
                val values = ArrayList<PieEntry>()
                for (xIndex in 0 until columnDataList.size) {
                    val data = columnDataList[xIndex]
                    val dataValue = ZMLUtil.getFloatFromArray(data.values, 0, 0f)
                    val value = PieEntry(dataValue, data.xValue)
                    value.setXYLabels(data.xValue, data.getSeriesNameForValue(0), dataValue)
                    values.add(value)
                    xAxisValues.add(data.xValue!!)
                }

                val set = FunnelDataSet(values, "")
                set.valueTextSize = 10f
                set.sliceSpace = 1f
                set.colors = dataColors
                set.setDrawValues(false)

                val pieData = PieData(set)
                inversedFunnel.setData(pieData)
            }
            else -> {
                // Any other chart type returns a blank white 200dp view after the loader. No
                // dialog, listener or legend is set up for it.
                val unsupportedView = View(mContext)
                unsupportedView.setBackgroundColor(Color.WHITE)
                unsupportedView.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                unsupportedView.minimumHeight = ZMLUtil.dpToPx(200)
                layout.addView(unsupportedView)
                return layout
            }
        }

        // Settings shared by bar, line and scatter charts: drag highlighting off, zoom capped at
        // 10x on each axis, and 12dp axis titles with padding on the axis that carries each title.
        if(chartView is BarLineChartBase<*>) {

            val mpChart = chartView
            mpChart.isHighlightPerDragEnabled = false

            val axisTitleTextSizePx = dpToPx(12)
            mpChart.xAxis.maxLabelWidthInDp = mContext.resources.getDimension(R.dimen.column_chart_xlabel_max_height).toInt()

            mpChart.viewPortHandler.setMaximumScaleX(10f)
            mpChart.viewPortHandler.setMaximumScaleY(10f)

            val yAxisTitleLeftPadding = ZMLUtil.dpToPx(12)
            // Horizontal bars carry the value title on the right axis and the category title along
            // the x axis, so the padding is set on those two.
            if(chartView is HorizontalBarChart) {
                mpChart.xAxis.titleTopPadding = yAxisTitleLeftPadding.toFloat()
                mpChart.xAxis.titleBottomPadding = dpToPx(1f)
                mpChart.axisRight.titleRightPadding = yAxisTitleLeftPadding.toFloat()
                mpChart.axisRight.titleLeftPadding = ZMLUtil.dpToPx(3f).toFloat()
            } else {
                mpChart.axisLeft.titleLeftPadding = yAxisTitleLeftPadding.toFloat()
                mpChart.axisLeft.titleRightPadding = ZMLUtil.dpToPx(6f).toFloat()
                mpChart.xAxis.titleBottomPadding = yAxisTitleLeftPadding.toFloat()
                mpChart.xAxis.titleTopPadding = dpToPx(3f)
            }

            mpChart.xAxis.titleTextSize = axisTitleTextSizePx
            mpChart.axisLeft.titleTextSize = axisTitleTextSizePx
            mpChart.axisRight.titleTextSize = axisTitleTextSizePx
        }

        // Horizontal legends may take 95% of the chart, vertical ones 25%. Padding is applied for
        // top, bottom, left and right alignments; a CENTER alignment sets none.
        if(chartView is BarLineChartBase<*> || chartView is PieRadarChartBase<*> || chartView is FunnelChart) {
            val bottomPaddingDp = ZMLUtil.dpToPx(10)
            val topPaddingDp = ZMLUtil.dpToPx(10)
            if (orientation == Legend.LegendOrientation.HORIZONTAL) {
                chartView.setLegendMaxSize(0.95f)
                when(verticalAlignment) {
                    Legend.LegendVerticalAlignment.TOP -> chartView.setLegendPadding(bottomPaddingDp, topPaddingDp, bottomPaddingDp, 0)
                    Legend.LegendVerticalAlignment.BOTTOM -> chartView.setLegendPadding(bottomPaddingDp, 0, bottomPaddingDp, topPaddingDp)
                    else -> {}
                }
            } else {
                chartView.setLegendMaxSize(0.25f)
                when(horizontalAlignment) {
                    Legend.LegendHorizontalAlignment.LEFT -> chartView.setLegendPadding(topPaddingDp, bottomPaddingDp, 0, bottomPaddingDp)
                    Legend.LegendHorizontalAlignment.RIGHT -> chartView.setLegendPadding(bottomPaddingDp, bottomPaddingDp, 0, bottomPaddingDp)
                    else -> {}
                }
            }
        }

        chartView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        chartView.minimumHeight = chartHeight
        // The starting height is also stored under chart_minimum_height_tag, next to the minimum
        // height.
        chartView.setTag(R.id.chart_minimum_height_tag, chartHeight)

        chartView.isHighlightPerTapEnabled = false

        // An empty description replaces the library's default description text.
        val description = Description()
        description.text = ""
        chartView.description = description

        // "none", ignoring case, disables the legend. Any other value applies the parsed alignment
        // and orientation.
        if("none".equals(legendPosition, true)) {
            chartView.legend.isEnabled = false
        } else {
            chartView.legend.verticalAlignment = verticalAlignment
            chartView.legend.horizontalAlignment = horizontalAlignment
            chartView.legend.orientation = orientation
        }

        layout.addView(chartView)
        layout.minimumHeight = chartHeight

        // Each chart gets its own full-screen dialog, built up front. The chart view moves between
        // the card layout and dialogLayout, because a view can have only one parent.
        val dialog = CustomDialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.chart_dialog_layout)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        val dialogLayout = dialog.findViewById<CustomRelativeLayout>(R.id.chart_dialog_container)

        // The dialog is resized when it starts and again on each configuration change that
        // dialogLayout reports.
        dialog.setOnDialogStartListener(object : CustomDialog.OnDialogStartListener {
            override fun onDialogStart(dialog: Dialog) {
                setWidthAndHeightToChartDialog(dialog, mContext.resources.configuration, dialogLayout, chartView)
            }

        })

        dialogLayout.setOnConfigChangeListener(object : OnConfigChangeListener {
            override fun onConfigChanged(view: View, newConfig: Configuration) {
                setWidthAndHeightToChartDialog(dialog, newConfig, dialogLayout, chartView)
            }

        })

        // A single tap on the chart moves it into the dialog and shows the dialog; see
        // ChartGestureListener.
        chartView.setOnChartGestureListener(ChartGestureListener(dialog, chartView, dialogLayout, chart))
        val finalChartHeight = chartHeight
        // Dismissing undoes the dialog state. It resets the legend scroll, turns tap and drag
        // highlighting off, clears any highlight with highlightValue(0f, -1), restores the card's
        // minimum height, and moves the chart back into the card layout.
        dialog.setOnDismissListener {
            chartView.legend.legendScrollY = 0f
            chartView.isHighlightPerTapEnabled = false
            chartView.highlightValue(0f, -1)
            chartView.minimumHeight = finalChartHeight
            if(chartView is BarLineChartBase<*>) {
                chartView.isHighlightPerDragEnabled = false;
            }
            dialogLayout.removeAllViews()
            layout.addView(chartView)
        }
        return layout
    }

    /**
     * Shared by the value axis of every bar, line and scatter chart. It starts the axis from zero
     * and draws a zero line in #bfbfbf. It also sets the two flags for bottom space and for the
     * zero line when the minimum is zero.
     */
    private fun applyDefaultConfigForNegativeYValuesRendering(yAxis: YAxis) {
        yAxis.setStartFromZero(true)
        yAxis.setDrawZeroLine(true)
        yAxis.setApplyBottomSpaceForNegativeValuesOnly(true)
        yAxis.setIgnoreZeroLineForZeroMinValue(true)
        yAxis.setZeroLineColor(Color.parseColor("#bfbfbf"))
    }

    /**
     * Gauge types 1 to 4 draw a CircleGaugeView and type 5 a LineGaugeView. Any other type shows
     * an error message in the container.
     */
    private fun getGaugeView(page: ZMLPage?, gauge: PageGauge): IView {
        val gaugeElement = getElementContainer(gauge)
        gaugeElement.setTag(R.id.elementInstance, gauge)
        var gaugeView: AbstractGaugeView? = null
        when(gauge.gaugeType) {
            1 -> {
                gaugeView = CircleGaugeView(mContext)
                // Types 1 and 2 both use a needle in the gauge's needle color; type 2 also sets
                // the needle height to 1.
                gaugeView.setGaugeType(1)
                val indicator = NeedleIndicator()
                indicator.setIndicatorColor(gauge.needleColor)
                gaugeView.setIndicator(indicator)
            }
            2 -> {
                gaugeView = CircleGaugeView(mContext)
                gaugeView.setGaugeType(2)
                val indicator = NeedleIndicator()
                indicator.setIndicatorColor(gauge.needleColor)
                indicator.setIndicatorHeight(1f);
                gaugeView.setIndicator(indicator)
            }
            3 -> {
                gaugeView = CircleGaugeView(mContext)
                gaugeView.setRanges(gauge.getRanges())
                gaugeView.setGaugeType(3)
            }
            4 -> {
                gaugeView = CircleGaugeView(mContext)
                gaugeView.setGaugeType(4)
            }
            5 -> {
                gaugeView = LineGaugeView(mContext)
                gaugeView.setLineGaugeType(1)
                // Line gauges on pages whose layout type is "stacked" get a 200dp minimum height.
                if(page?.layoutType == "stacked") {
                    gaugeView.minimumHeight = dpToPx(200).toInt()
                }
            }
        }
        if(gaugeView != null) {
            gaugeView.setFilledColor(gauge.filledColor)
            gaugeView.setNonFilledColor(gauge.nonFilledColor)
            // The scale always starts at 0 and ends at the gauge's maximum value.
            gaugeView.setMinValue(0.0)
            gaugeView.setMaxValue(gauge.maximumValue.toDouble())
            gaugeView.setProgressValueString(gauge.progressValueString)
            gaugeView.setProgressValue(gauge.progressValue)
            gaugeView.setTargetValue(gauge.targetValue)
            // A negative target value hides the target; 0 and above are drawn.
            gaugeView.setDrawTargetValue(gauge.targetValue >= 0)
            gaugeView.setValueTextStyle(gauge.progressValueStyle)
            gaugeView.setTargetValueTextStyle(gauge.targetValueStyle)
            gaugeView.setMinmaxValueTextStyle(gauge.minMaxValueStyle)
            gaugeView.setTargetMarkerColor(gauge.targetMarkerColor)
            gaugeView.setDisplayName(gauge.displayName)
            val gaugeViewPadding = dpToPx(20f).toInt()
            // 20dp padding on every side, with the bottom 3dp smaller. If dpToPx(20) gives 60 and
            // dpToPx(3) gives 9, the bottom padding is 51.
            gaugeView.setPadding(gaugeViewPadding, gaugeViewPadding, gaugeViewPadding, gaugeViewPadding - dpToPx(3f).toInt())
            gaugeElement.addView(gaugeView)
            // The value animation starts only after the gauge has been added to its container.
            gaugeView.animateValue()
        } else {
            val msg = mContext.getString(R.string.commonerror_erroroccured)
            gaugeElement.addView(getErrorMessageTextView(msg))
        }
        return gaugeElement
    }

    private fun getWidgetView(widget: PageWidget): IView {
        val widgetElement = getElementContainer(widget)
        val heightInPx = ZMLUtil.stringToInt(widget.height, WRAP_CONTENT)
        // The height string is read as a number of dp. When stringToInt returns its default,
        // WRAP_CONTENT, the height becomes 400dp; "250" gives dpToPx(250).
        val actualHeight = if(heightInPx == WRAP_CONTENT) { dpToPx(400).toInt() } else { dpToPx(heightInPx).toInt() }
        val widgetWebView = getWebView(actualHeight)

        // Both overloads of shouldOverrideUrlLoading go through handleWidgetJSRequest. The String
        // overload covers older API levels, where the request overload is not called.
        widgetWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if(handleWidgetJSRequest(view, url)) {
                    true
                } else super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return if(handleWidgetJSRequest(view, request.url.toString())) {
                    true
                } else super.shouldOverrideUrlLoading(view, request)
            }
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(widgetWebView, true)
        if(ZMLUtil.IS_DEBUG_MODE) {
            Log.d("ZML Log", "Widget Url : " + widget.widgetUrl)
        }
        // Web contents debugging is a process-wide WebView switch, so this turns it on or off for
        // every WebView in the app.
        WebView.setWebContentsDebuggingEnabled(ZMLUtil.IS_DEBUG_MODE)
        // Passing false clears only the in-memory cache, not the disk files, before the widget URL
        // loads.
        widgetWebView.clearCache(false)
        widgetWebView.loadUrl(widget.widgetUrl)
        widgetElement.addView(widgetWebView)
        return widgetElement
    }

    /**
     * True only when the view is a CustomWebView and the helper returns true. A missing helper,
     * another view type or any exception gives false, and the WebView then handles the URL itself.
     */
    private fun handleWidgetJSRequest(webView: WebView, url: String): Boolean {
        if(ZMLUtil.IS_DEBUG_MODE) {
            Log.d("ZML Log", "Widget Intercept Url : $url")
        }
        return try {
            if(webView is CustomWebView) {
                mHelper?.handleWidgetJSRequest(webView, url) == true
            }  else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Builds the inline search layout. A transparent background becomes white, an optional
     * background image and overlay are applied, and queries go to a SearchQueryListener that holds
     * this builder.
     */
    private fun getSearchView(search: PageSearch) : IView {
		val backgroundColor = if (ZMLUtil.isTransparentColor(search.backgroundColor)) { Color.WHITE } else { search.backgroundColor }
		val searchInlineLayout = SearchElementLayout(mContext, search)
        searchInlineLayout.setBackgroundColor(backgroundColor)
        searchInlineLayout.layoutParams = VirtualLayoutParams(MATCH_PARENT, WRAP_CONTENT)
        val backgroundImage = search.backgroundImage
        backgroundImage?.let { setBackgroundImageToElementView(it, searchInlineLayout) }
        if (!ZMLUtil.isTransparentColor(search.overlayColor)) {
            searchInlineLayout.setOverlayColor(search.overlayColor)
        }
        searchInlineLayout.setSearchQueryListener(SearchQueryListener(search, this))
		return searchInlineLayout
	}

	/**
	 * Returns null when there is no helper or the helper returns no view. The parent then skips
	 * the viewer completely.
	 */
	private fun getViewerLayout(viewer: Viewer) : IView? {
        val viewerElement = getElementContainer(viewer)
        val viewerView: View? = mHelper?.getViewerLayout(viewer, viewerElement)
		if (viewerView != null) {
            viewerElement.addView(viewerView)
            return viewerElement
		}
		return null
	}

    /**
     * Common full-width container for gauge, widget and viewer elements, white when the element's
     * color is transparent.
     */
    private fun getElementContainer(element: PageElement): CustomLinearLayout {
        val elementContainer = CustomLinearLayout(mContext)
        elementContainer.layoutParams = VirtualLayoutParams(MATCH_PARENT, WRAP_CONTENT)
        if(ZMLUtil.isTransparentColor(element.bgColor)) {
            elementContainer.setBackgroundColor(Color.WHITE)
        } else {
            elementContainer.setBackgroundColor(element.bgColor)
        }
        val elementType = element.elementType
        // Only gauges, viewers and widgets get a hidden content loader, which refresh can show
        // later.
        if(elementType == PageElement.GAUGE || elementType == PageElement.VIEWER || elementType == PageElement.WIDGET) {
            elementContainer.addView(getContentLoader(View.GONE))
        }
        return elementContainer
    }

    /**
     * One legend entry per series, with its name and color. A null list gives an empty result.
     */
    private fun getLegendDataList(chartSeries: List<ChartSeries>?): List<LegendData> {
        val legendDataList = ArrayList<LegendData>()
        chartSeries?.let {
            for(series in it) {
                legendDataList.add(LegendData(series.seriesName, series.seriesColor))
            }
        }
        return legendDataList
    }

    private fun setWidthAndHeightToChartDialog(
        dialog: Dialog,
        newConfig: Configuration,
        dialogLayout: View,
        chartView: View
    ) {
        val win = dialog.window ?: return

        val params = win.attributes
        // Portrait uses the full width and 80% of the height; otherwise 80% of the width and 90%
        // of the height. A 1080x1920 portrait screen gives 1080x1536.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = (ZMLUtil.getDeviceWidth() * 1.0).toInt()
            params.height = (ZMLUtil.getDeviceHeight() * 0.80).toInt()
        } else {
            params.width = (ZMLUtil.getDeviceWidth() * 0.80).toInt()
            params.height = (ZMLUtil.getDeviceHeight() * 0.90).toInt()
        }
        win.attributes = params
        // A new one-shot listener is added on each call. It runs after the next layout and then
        // removes itself.
        dialogLayout.viewTreeObserver.addOnGlobalLayoutListener(
            GlobalLayoutListener(
                dialogLayout,
                chartView
            )
        )
    }

    /**
     * Columns and rows get new params chosen by their type; any other element keeps the view's
     * defaultLayoutParams. The element's width, height and margins are then applied on top.
     */
    private fun setLayoutParamsToView(element: PageElement?, view: IZMLView?) {

		if (element == null || view == null) {
			return
		}

		val params: VirtualLayoutParams
		if(element is PageColumn) {
			// A PANEL_COLUMN wraps its width and a COLUMN fills it; both use VirtualLayout.FILL
			// for height.
			params = if (PageElement.PANEL_COLUMN == element.elementType) {
				VirtualLayoutParams(WRAP_CONTENT, VirtualLayout.FILL)
			} else {
				VirtualLayoutParams(MATCH_PARENT, VirtualLayout.FILL)
			}
			// The default gravities are 110 horizontal and 120 vertical, overridden by the
			// element's internal alignment values.
			params.setHGravity(getHGravity(element.hAlignInternal, 110))
			params.setVGravity(getVGravity(element.vAlignInternal, 120))
		} else if(element is PageRow) {
			params = if (PageElement.ROW == element.elementType) {
				VirtualLayoutParams(MATCH_PARENT, VirtualLayout.FILL)
			} else {
				VirtualLayoutParams(WRAP_CONTENT, WRAP_CONTENT)
			}
			params.setHGravity(getHGravity(element.hAlignInternal, 110))
			params.setVGravity(getVGravity(element.vAlignInternal, 120))
		} else {
			params = view.defaultLayoutParams
		}

        setWidthAndHeightToParams(element, params)
        setMarginsToParam(element, params)
		view.layoutParams = params
	}

	// maps an element alignment value to the layout's horizontal gravity
	private fun getHGravity(value: Int, defaultHGravity: Int): Int {
		// Only 111, 112 and 113 are mapped: 111 stays 111, 112 becomes 110 and 113 becomes 112.
		// Any other value returns the default passed in.
		var hGravity = defaultHGravity

		when(value) {
			111 -> hGravity = 111
			112 -> hGravity = 110
			113 -> hGravity = 112
		}
		return hGravity
	}

	// maps an element alignment value to the layout's vertical gravity
	private fun getVGravity(value: Int, defaultVGravity: Int): Int {
		// 101 becomes 121, 102 becomes 120 and 103 becomes 122. Any other value returns the
		// default passed in.
		var vGravity = defaultVGravity
		when(value) {
			101 -> vGravity = 121
			102 -> vGravity = 120
			103 -> vGravity = 122
		}
		return vGravity
	}

	/**
	 * All four margins are converted from dp and truncated to whole pixels.
	 */
	private fun setMarginsToParam(element: PageElement, params: ViewGroup.MarginLayoutParams) {
		params.setMargins(dpToPx(element.marginLeft).toInt(), dpToPx(element.marginTop).toInt(), dpToPx(element.marginRight).toInt(), dpToPx(element.marginBottom).toInt())
	}

    /**
     * Applies the element's width and height strings to the params. An empty string leaves that
     * side unchanged.
     */
    private fun setWidthAndHeightToParams(element: PageElement?, params: VirtualLayoutParams?, isListItemView: Boolean = false) {

        if (element == null || params == null) {
            return
        }

        val width = element.width
        if (!TextUtils.isEmpty(width)) {
            // "auto" gives WRAP_CONTENT and "fill" gives VirtualLayout.FILL, ignoring case. Text
            // ending in % sets width 0 with a weight parsed from the string, defaulting to 0.
            // Anything else is converted to px, defaulting to 0.
            if ("auto".equals(width, ignoreCase = true)) {
                params.width = WRAP_CONTENT
            } else if ("fill".equals(width, ignoreCase = true)) {
                params.width = VirtualLayout.FILL
            } else if (width.endsWith("%")) {
                params.width = 0
                params.setWeight(ZMLUtil.stringToFloat(width, 0f))
            } else {
                params.width = dpToPx(width).toInt()
            }
        }

        val height = element.height
        if (!TextUtils.isEmpty(height)) {
            if ("auto".equals(height, ignoreCase = true)) {
                params.height = WRAP_CONTENT
            } else if ("fill".equals(height, ignoreCase = true)) {
                params.height = VirtualLayout.FILL
            } else {
                // In list item views a percentage height is ignored and the current height is
                // kept. Elsewhere it goes through the same px conversion as any other value.
                if(!isListItemView || !height.endsWith("%")) {
                    params.height = dpToPx(height).toInt()
                }
            }
        }
    }

	/**
	 * Builds a single-line title above a column child, ellipsized at the end. The top padding is
	 * 8dp on card pages and 16dp otherwise.
	 */
	internal fun getElementTitleView(zmlPage: ZMLPage?, title: Title, isHidden: Boolean): IView {
		val elementTitle = CustomTextView(mContext)

		val params = VirtualLayoutParams(MATCH_PARENT, WRAP_CONTENT)
        elementTitle.id = R.id.elementTitle;
        elementTitle.setSingleLine(true);
        elementTitle.ellipsize = TextUtils.TruncateAt.END
        elementTitle.layoutParams = params
        elementTitle.text = title.title
        elementTitle.setTextColor(title.textStyle.textColor)
        elementTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePx(title.textStyle.textSize))
        TypefaceManager.setTypeface(elementTitle, title.textStyle)
        elementTitle.setPadding(dpToPx(6).toInt(), if(isCardView(zmlPage)) { dpToPx(8).toInt() } else { dpToPx(16).toInt() }, dpToPx(6).toInt(), dpToPx(8).toInt())
        // Hidden titles are INVISIBLE rather than GONE, so they still take up their height in the
        // layout.
        if (isHidden) {
            elementTitle.visibility = View.INVISIBLE
        } else {
            elementTitle.visibility = View.VISIBLE
        }
		return elementTitle
	}

    /**
     * A full-size frame holding a centered 30dp progress bar. Its id, contentLoader, is what the
     * refresh code looks up to show or hide it.
     */
    private fun getContentLoader(visibility: Int): View {
        val loaderView = CustomFrameLayout(mContext)
        loaderView.id = R.id.contentLoader;
        val progressView: View = ProgressBar(mContext)
        val params = FrameLayout.LayoutParams(dpToPx(30).toInt(), dpToPx(30).toInt())
        params.gravity = Gravity.CENTER
        progressView.layoutParams = params

        loaderView.addView(progressView)
        loaderView.layoutParams = VirtualLayoutParams(MATCH_PARENT, MATCH_PARENT)
        loaderView.visibility = visibility
        return loaderView
    }

	/**
	 * Does nothing for a null or blank value or a missing view. A placeholder-bearing value is
	 * stored, parsed as HTML, under field_names_tag.
	 */
	private fun setFieldsTagToViewAndUpdateList(value: String?, elementView: View?) {
		if (value.isNullOrBlank() || elementView == null) {
			return
		}
		if (containsFieldPlaceHolder(value)) {
			elementView.setTag(R.id.field_names_tag, ZMLUtil.fromHTML(value))
			// The tag is the current nanoTime as text. It becomes the view's plain tag and is
			// added to fieldTags, so the enclosing panel can list the views that hold
			// placeholders.
			val elementViewTag = System.nanoTime().toString()
			elementView.setTag(elementViewTag)
			fieldTags.add(elementViewTag)
		}
	}

	/**
	 * Looks for "${" and then a "}" after it. "Hi ${name}" gives true, "Hi ${name" gives false,
	 * and "} ${" gives false, because only a brace after the opener counts.
	 */
	private fun containsFieldPlaceHolder(value: String): Boolean {
		val firstPlaceHolderIndex = value.indexOf("\${")
		if (firstPlaceHolderIndex != -1) {
			val closingBraceIndex = value.indexOf("}", firstPlaceHolderIndex + 2)
			if (closingBraceIndex != -1) {
				return true
			}
		}
		return false
	}

    /**
     * Shows a broken-element icon. Tapping it opens a tooltip with the error message, or the
     * generic error text when the message is null.
     */
    private fun getErrorView(context: Context, errorMessage: String?): IView {
        val errorView = CustomImageView(context)
        errorView.layoutParams = VirtualLayoutParams(ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        errorView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_broken_element))
        errorView.setOnClickListener {
                    var msg = errorMessage
                    if (msg == null) {
                        msg = context.resources.getString(R.string.commonerror_erroroccured)
                    }
                    val tooltipView = Tooltip.create(context).withMessage(msg)
                    tooltipView.setTooltipElevation(dpToPx(3f).toInt())
                    tooltipView.setMaxXOffset(dpToPx(20f).toInt())
                    tooltipView.show(errorView)
                }
        return errorView
    }

    private fun getErrorMessageTextView(msg: String): TextView {
        val view = CustomTextView(mContext)
        view.setTextColor(Color.parseColor("#444444"))
        view.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        view.minimumHeight = dpToPx(200).toInt()
        view.gravity = Gravity.CENTER
        view.text = msg
        // Without a unit, setTextSize reads 16 as sp.
        view.setTextSize(16f)
        view.setPadding(0, 0, 0, dpToPx(2).toInt())
        return view
    }

	/**
	 * Builds an interactive WebView for snippets and widgets: JavaScript and DOM storage on, zoom
	 * available without on-screen controls, and the height fixed by the caller.
	 */
	private fun getWebView(height: Int): CustomWebView {
		val webView = CustomWebView(mContext)
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true

		val settings = webView.settings
        settings.builtInZoomControls = true
        settings.javaScriptEnabled = true
        settings.displayZoomControls = false
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        // textZoom 100 keeps the system font scale from resizing page text.
        settings.textZoom = 100

        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams(MATCH_PARENT, height))

		// When the helper exposes a lifecycle owner, an observer tied to this WebView is
		// registered on its lifecycle.
		mHelper?.let { zmlHelper ->
            zmlHelper.getLifecycleOwner()?.let { lifecycleOwner ->
                lifecycleOwner.lifecycle.addObserver(WebviewLifecycleObserver(webView))
            }
        }

		// Windows the page opens get a new WebView built the same way, at full height.
		// onCloseWindow does nothing.
		val chromeClientHelper = object : CustomWebChromeClient.MultiWindowHelper {
			override fun getWebViewForNewWindow(): WebView? {
				return getWebView(MATCH_PARENT)
			}

			override fun onCloseWindow(webView: WebView) {
			}
		}

		val customWebClient = CustomWebChromeClient(mHelper?.getChromeClientHelper())
        // The custom chrome client is told to allow geolocation and camera or microphone requests
        // from the page.
        customWebClient.setGeoLocationAllowedInWebView(true)
        customWebClient.setCameraMicrophoneAccessAllowedInWebView(true)
        customWebClient.setMultiWindowHelper(chromeClientHelper)

        webView.webChromeClient = customWebClient
        webView.webViewClient = WebViewClient()

		val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        // Media may start playing without a user gesture.
        settings.mediaPlaybackRequiresUserGesture = false
		return webView
	}

	/**
	 * Skipped in list item views and for a null or blank value. Otherwise it resolves the URL and
	 * loads the image into the element layout's background.
	 */
	private fun setBackgroundImageToElementView(backgroundImage: BackgroundImage, element: ZMLElementLayout?) {
        if(properties.isListItemView) {
            return
        }
        backgroundImage.bgImageValue?.let {
            if (!it.isBlank()) {
                element?.let { elementViewGroup ->
                    val glideManager = mHelper?.getGlideRequestManager() ?: ZMLUtil.getGlideInstance(mContext)
                    // Each of the two mapped types asks the helper first and falls back to the raw
                    // value or a query-encoded copy. Any other type uses the raw value.
                    var imageUrl: Any? = null
                    // 50031: gallery image, 50032: file image
                    when (backgroundImage.bgType) {
                        50031 -> {
                            imageUrl = mHelper?.getGalleryImageDownloadURL(backgroundImage.bgImageValue)
                            if (imageUrl == null) {
                                imageUrl = backgroundImage.bgImageValue
                            }
                        }
                        50032 -> {
                            imageUrl = mHelper?.transformImageUrl(it)
                            if (imageUrl == null) {
                                imageUrl = ZMLUtil.getUrlWithEncodedQuery(it)
                            }
                        }
                        else -> {
                            imageUrl = backgroundImage.bgImageValue
                        }
                    }
                    if (imageUrl is GlideUrl || (imageUrl is String && (imageUrl).isNotBlank())) {
                        // Loaded as a bitmap into a custom target built for this background image
                        // and element layout.
                        glideManager.asBitmap().load(imageUrl).into(BackgroundImageCustomTarget.getInstance(mContext, backgroundImage, elementViewGroup))
                    }
                }
            }
        }
	}

	/**
	 * Runs the refresh search once for each related element, always starting from the same root
	 * view.
	 */
	fun doActionsForRelatedElementsRefresh(page: ZMLPage?, rootView: View, relatedElements: List<RelatedElement>, showLoader: Boolean, pageNumber: Any?, isPageActionExecuted: Boolean = false) {
		for(relatedElement in relatedElements) {
            doActionsForRelatedElementRefresh(page, relatedElement, rootView, showLoader, pageNumber, isPageActionExecuted)
        }
	}

	/**
	 * Depth-first search of the view tree for the view whose elementInstance tag matches
	 * relatedElement. It returns true once a match is handled, which stops the loop over siblings
	 * above.
	 */
	private fun doActionsForRelatedElementRefresh(page: ZMLPage?, relatedElement: RelatedElement, rootView: View, showLoader: Boolean, pageNumber: Any?, isPageActionExecuted: Boolean): Boolean {
		val viewTag = rootView.getTag(R.id.elementInstance)
		var isRelatedElementFoundEarlier = false
		
		// A panel counts as found when it is the related element, already has it cached as a
		// related child, or contains it deeper in its model.
		if (viewTag is PagePanel) {
			val viewTagElement: PageElement = viewTag
			if (ZMLParser.isRelatedElement(relatedElement, viewTagElement)) {
				isRelatedElementFoundEarlier = true
			} else {
				val viewTagPageElement: PagePanel = viewTag
				if (viewTagPageElement.hasRelatedChildElement(relatedElement)) {
					isRelatedElementFoundEarlier = true
				} else {
					// A deep match is cached on the panel with addRelatedChildElements, so the
					// next refresh stops at hasRelatedChildElement without searching the model
					// again.
					val relatedPageElement: PageElement? = ZMLParser.findRelatedElement(viewTagElement, relatedElement)
					if (relatedPageElement != null) {
                        viewTagPageElement.addRelatedChildElements(relatedElement)
                        isRelatedElementFoundEarlier = true
					}
				}
			}
		} else {
			if (ZMLParser.isRelatedElement(relatedElement, viewTag as? PageElement)) {
				isRelatedElementFoundEarlier = true
			}
		}

        if (isRelatedElementFoundEarlier) {
            // Embeds are refreshed by the helper, and only when showLoader is true; otherwise
            // nothing happens for them.
            if (viewTag is PageEmbed) {
                if (showLoader) {
                    mHelper?.refreshEmbedView((viewTag as PageElement).elementId, pageNumber)
                }
            } else {

                // The matched element itself, once loading is done and no page action ran, is
                // rebuilt from its parent's current child with the same id. The new view replaces
                // the old one through updateChild.
                if(ZMLParser.isRelatedElement(relatedElement, viewTag as? PageElement) && !showLoader && !isPageActionExecuted) {
                    val viewTagPageElement = viewTag as PageElement
                    var parentView: IZMLViewGroup? = null
                    val viewTagParent = viewTagPageElement.parentElement
                    if(viewTagParent != null) {
                        val viewTagElement = viewTagParent.getChildElement(viewTagPageElement.elementId)
                        if (viewTagElement != null) {
                            // The parent container comes from the elementParent tag. Without it
                            // the old view stays in place.
                            val viewParent = rootView.getTag(R.id.elementParent)
                            if (viewParent is IZMLViewGroup) {
                                parentView = viewParent
                            }
                            if(parentView != null) {
                                val updatedElementView = getElementView(page, viewTagElement)
                                if(updatedElementView != null) {
                                    // A COLUMN child on a card page gets the card look again,
                                    // since the rebuilt view starts without it.
                                    if(viewTagParent.elementType == PageElement.COLUMN && isCardView(page)) {
                                        applyColumnCardConfigurations(updatedElementView)
                                    }
                                    parentView.updateChild(updatedElementView, rootView as IView)
                                }
                            }
                        }
                    }
                } else {
                    // The first view with id contentLoader under rootView, rootView included, is
                    // shown while loading and hidden afterwards.
                    val contentLoaderView = rootView.findViewById<View>(R.id.contentLoader)
                    if (contentLoaderView != null) {
                        contentLoaderView.visibility = if (showLoader) View.VISIBLE else View.GONE
                    }
                    // After loading ends, a matched panel searches its child views so the matching
                    // element inside can be rebuilt. It stops at the first child that reports a
                    // match.
                    if (viewTag is PagePanel && !showLoader && !isPageActionExecuted && rootView is ViewGroup) {
                        for (i in 0 until rootView.childCount) {
                            if (doActionsForRelatedElementRefresh(page, relatedElement, rootView.getChildAt(i), showLoader, pageNumber, isPageActionExecuted)) {
                                break
                            }
                        }
                    }
                }
            }
		} else {
            // With no match, the search goes deeper only into untagged view groups and element
            // containers. A view tagged with some other element is not entered.
            if(rootView is ViewGroup) {
                if(viewTag == null || viewTag is PageElementContainer) {
                    for (i in 0 until rootView.childCount) {
                        isRelatedElementFoundEarlier = doActionsForRelatedElementRefresh(page, relatedElement, rootView.getChildAt(i), showLoader, pageNumber, isPageActionExecuted)
                        if (isRelatedElementFoundEarlier) {
                            break
                        }
                    }
                }
            }
        }
		return isRelatedElementFoundEarlier
	}

    /**
     * Returns an id from View.generateViewId, which does not clash with ids from aapt.
     */
    private fun getViewID(): Int {
        return View.generateViewId()
    }

    /**
     * List item views scale text in sp and other views in dp.
     */
    private fun getTextSizePx(textSize: Float) = if(properties.isListItemView) { spToPx(textSize) } else { dpToPx(textSize) }

    private fun dpToPx(value: Float) = ZMLUtil.dpToPx(value) * scale
    private fun dpToPx(value: Int) = ZMLUtil.dpToPx(value) * scale
    private fun spToPx(value: Float) = ZMLUtil.spToPx(value) * scale
    /**
     * A size string that ZMLUtil cannot parse falls back to 0 px.
     */
    private fun dpToPx(value: String) = ZMLUtil.stringToPX(value, 0) * scale

    /**
     * True only when the page's display type is exactly "card"; a null page gives false.
     */
    internal fun isCardView(zmlPage: ZMLPage?) = zmlPage?.displayType == "card"

    /**
     * In dark theme every color passed here goes through ZMLUtil.getDarkModeColor; otherwise it is
     * returned unchanged.
     */
    private fun resolveColor(color: Int): Int {
        if(properties.isDarkTheme) {
            return ZMLUtil.getDarkModeColor(color)
        }
        return color
    }

	/**
	 * Maps an axis value to a label by truncating it to an index, so 2.7 gives label 2. A value
	 * below 0, at or past the list size, or a null list gives an empty label.
	 */
	private class XAxisValueFormatter(private var xValues: ArrayList<String>?) : IAxisValueFormatter {
		override fun getFormattedValue(value: Float, axis: AxisBase): String {
            return if (xValues == null || value < 0 || value >= xValues!!.size) {
                ""
            } else xValues!![value.toInt()]
		}

	}

    /**
     * Runs once after the dialog's next layout. The work is posted, so it runs after the layout
     * pass, and the listener then removes itself.
     */
    private class GlobalLayoutListener(private val dialogLayout: View, private val chartView: View) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            dialogLayout.post {
                // Bar, line and scatter charts have their zoom reset and fitted to the new size;
                // other charts are just redrawn.
                if(chartView is BarLineChartBase<*>) {
                    chartView.zoomX = 0f
                    chartView.zoomY = 0f
                    chartView.fitScreen()
                } else {
                    chartView.invalidate()
                }
                dialogLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }

    }

    /**
     * Handles gestures on a chart. A single tap opens the full-screen dialog, scaling decides
     * whether dialogLayout intercepts parent touches, and for some charts a long press highlights
     * the touched entry.
     */
    private class ChartGestureListener(
        private val dialog: CustomDialog, private val chart: Chart<*>,
        private val dialogLayout: CustomRelativeLayout, pageChart: PageChart
    ) : OnChartGestureListener {
        /**
         * The chart view's scaleX as of the last scale gesture, starting at 1.
         */
        private var currentScale = 1f
        override fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartGesture) {

        }

        override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartGesture) {

        }

        override fun onChartLongPressed(me: MotionEvent) {

        }

        override fun onChartDoubleTapped(me: MotionEvent) {

        }

        /**
         * A tap while the dialog is closed moves the chart from its card into dialogLayout and
         * shows the dialog. Taps inside the open dialog do nothing here.
         */
        override fun onChartSingleTapped(me: MotionEvent) {
            if(!dialog.isShowing) {
                (chart.parent as? ViewGroup)?.removeView(chart)
                dialogLayout.addView(chart)
                dialog.show()
            }
        }

        override fun onChartFling(
            me1: MotionEvent,
            me2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ) {
        }

        /**
         * When the chart view's scaleX or scaleY is larger than the recorded value, dialogLayout
         * starts intercepting parent touches; otherwise it stops. The new scaleX is recorded in
         * both cases.
         */
        override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
            if (chart is BarLineChartBase<*>) {
                if (chart.scaleX > currentScale || chart.scaleY > currentScale) {
                    currentScale = chart.scaleX
                    dialogLayout.interceptParentTouch = true
                } else {
                    currentScale = chart.scaleX
                    dialogLayout.interceptParentTouch = false
                }
            }
        }

        override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {}

        /**
         * Replaces the touch listener of bar, line and scatter charts with one whose long press
         * can highlight values. Other chart kinds keep their own listener.
         */
        init {
            if(chart is BarLineChartBase<*>) {
                chart.onTouchListener = object : BarLineChartTouchListener(chart, chart.matrix, 5f) {
                    override fun onLongPress(me: MotionEvent) {
                        // line and area charts (607, 609, 610) keep the default long press handling
                        if(!(pageChart.chartType == 607 || pageChart.chartType == 609
                                    || pageChart.chartType == 610) && !pageChart.isPercentChart && !pageChart.isStackedChart) {
                            // Bar and scatter charts that are neither percent nor stacked
                            // highlight the entry under the finger. When no entry is there, the
                            // long press goes to onChartLongPressed, which does nothing.
                            val highlight = chart.getHighlightByTouchPoint(me.x,me.y)
                            if(highlight != null) {
                                chart.highlightValue(highlight, true)
                            } else {
                                onChartLongPressed(me)
                            }
                        } else {
                            super.onLongPress(me)
                        }
                    }
                }
            }

        }
    }

    companion object {
        /**
         * Matches any opening or closing tag whose name is not one of the listed inline and
         * heading tags. The word boundaries make "<br/>" and "<b>" pass, while "<bdi>" and
         * "<table>" match.
         */
        private val htmlElementsRegex = "</?(\\b(?!(div|span|a|b|i|u|br|p|s|strike|h1|h2|h3|h4|h5|h6|blockquote|del|big|small|em|cite|dfn|sup|sub)\\b))[^>]*>".toRegex()
    }
}
