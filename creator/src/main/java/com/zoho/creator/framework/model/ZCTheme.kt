/*
 * Holds the app's UI theme settings in one shared mutable singleton: sizes, position and style
 * codes, flags and color strings for the title bar, status bar, buttons, listings, summaries,
 * calendar, forms and bulk action screens. Every assignment to layoutType, directly or through
 * setLayoutType, runs setMaterialLayoutChanges. That method overwrites most values with a fixed
 * material set. When applyDarkTheme is true, it then applies dark overrides on top.
 * setDashboardThemeRelatedChanges instead rewrites only title bar, status bar, back, cancel/done
 * and listing header values, and it also ends with dark overrides when applyDarkTheme is set.
 * Because applyDarkTheme is only read inside these two methods, it has to be set before calling
 * them.
 */
package com.zoho.creator.framework.model

/**
 * Being a Kotlin object, a single instance is shared by every caller. A screen reading a property
 * sees whatever the latest theme method or setter left, so the order of calls decides the values.
 */
object ZCTheme {

    /**
     * The setter is private and nothing in this object assigns it, so it keeps "Default".
     */
    var fontStyle : String = "Default"
        private set

    /**
     * Neither theme method writes this, so a value stored through setAppTheme survives later
     * layout and dashboard changes.
     */
    internal var appTheme : Int = 1

        /**
         * Starts at 1. setMaterialLayoutChanges puts it back to 1, and the dashboard path leaves
         * it as it is.
         */
        var titleTextPosition : Int = 1
            private set

        /**
         * Starts at 18, becomes 20 after any layoutType assignment, and goes back to 18 through
         * setDashboardThemeRelatedChanges.
         */
        var titleTextSize : Int = 18
            private set

        /**
         * Internal with a private setter, so it is read through getTitleTextColor. Its value is
         * "#ffffff" after a material reset, "#000000" after the dashboard path, and "#E5FFFFFF"
         * under either dark override. The last is an eight-digit Android color string with the
         * alpha byte first.
         */
        internal var titleTextColor : String = "#ffffff"
            private set

        var titleTextStyle : Int = 0
            private set

        /**
         * These two are publicly writable, and no theme method resets them, so whatever a caller
         * stores here persists.
         */
        var buttonShape: Int = 0
        var buttonWidth: Int = 0

        /**
         * The literal "theme" sits in a color slot here and in many fields below. It is kept as
         * text rather than a hex value, so code that parses these strings meets both forms.
         */
        var titleBarColor : String = "theme"
            private set
        var titleBarHeight : Int = 56
            private set
        private var titleBarShadowWidth : Int = 2

        internal var menuIconColor : String = "#ffffff"
            private set

        /**
         * Style code: 3 initially and after a material reset, 4 from
         * setDashboardThemeRelatedChanges, and 3 again when the dashboard dark override runs.
         */
        var statusBarStyle : Int = 3
            private set
        var statusBarBGColor : String = "theme"
            private set

        var isDefaultBackButton : Boolean = true
            private set

        var defaultBackButtonColor : String = "#ffffff"
            private set

        private var titleBarBottomBorderWidth = 1
        private var titleBarBottomBorderColor = "#ffffff"
        private var isSelectionScreenTitleBar = true
        /**
         * Initially cancel is at 2 and done at 3. setMaterialLayoutChanges moves cancel to 6 and
         * done to 2, and the dashboard path changes neither.
         */
        var cancelButtonPosition : Int = 2
            private set

        var cancelButtonColor : String = "#ffffff"
            private set

        var doneButtonColor : String = "#ffffff"
            private set

        /**
         * 18 initially and on the dashboard path, 16 after a material reset.
         */
        var cancelAndDoneButtonSize : Int = 18
            private set

        var doneButtonPosition : Int = 3
            private set

        private var componentIconColor : String = "#000000"

        private var componentTextColor : String = "#000000"

        private var componentTextSize : Int = 16

        private var componentIconWidth : Int = 20

        private var componentIconHeight : Int = 20

        /**
         * Internal and outside both theme methods. setSectionListingType is its public writer, so
         * its value persists across resets.
         */
        internal var sectionListingType : Int = 1

        private var sectionListingBackgroundColor : String = "#E5E5E5"

        private var sectionListingWidthBetweenTitlebarToListview = 0

        private var sectionListingCardsShadowWidth : Int = 1

        private var sectionListingCardsPaddingWidth : Int = 18

        private var hamburgerSelectedComponentLeftBorderWidth : Int = 2

        private var hamburgerSelectedComponentTopBottomBorderWidth : Int = 0

        private var bottomBarHeight = 60

        private var widthOfSepatatorAboveBottombar : Int = 1

        private var bottomBarSeparatorBackgroundColor : String = "#AFAFAF"

        private var bottomBarBackgroundColor : String = "#F4F4F4"

        private var noOfItemsInBottomBar : Int = 3

        private var positionOfTextWithRespectToIconInBottomBar : Int = 5

        private var bottomBarIconColor : String = "#000000"

        private var bottomBarTextColor : String = "#000000"

        private var bottomBarTextSize : Int = 16

        private var bottomBarDividerWidth : Int = 0

        private var bottomBarSelectedIconColor : String = "#000000"

        private var bottomBarSelectedTextColor : String = "#000000"

        private var bottomBarSelectedBackgroundColor : String = "#F8D847"

        private var filterGroupScreenBGColor : String = "#e9e9e9"

        private var filterGroupScreenGroupHeaderBGColor : String = "#e9e9e9"

        private var filterGroupScreenGroupHeaderTextStyle : Int = 0

        private var filterGroupScreenGroupHeaderTextSize : Int = 14

        private var filterGroupScreenGroupHeaderBorderWidth : Int = 2

        private var filterGroupScreenGroupHeaderBorderColor : String = "#e9e9e9"

        var filterGroupScreenCheckBoxPosition : Int = 2
            private set

        private var filterGroupScreenCheckBoxBackgroundColor : String = "#ffffff"

        private var filterGroupScreenCheckBoxBorderWidth : Int = 1

        private var filterGroupScreenCheckBoxBorderColor : String = "#ffffff"

        private var filterGroupScreenSelectedTickMarkColor : String = "theme"

        private var filterGroupScreenSelectedCheckBoxbackgroundColor : String = "#ffffff"

        private var isFilterGroupScreenFilterScreenIsDividerRequired : Boolean = true

        /**
         * True before any reset. setMaterialLayoutChanges sets it false, together with the private
         * filter-screen divider flag above.
         */
        var isFilterGroupScreenGroupByScreenIsDividerRequired : Boolean = true
            private set

        /**
         * 0 until the first layoutType assignment, then 5.
         */
        var filterGroupScreenDividerLeftPadding = 0
            private set

        private var isSearchScreenIsPaddingRequired : Boolean = false

        private var searchScreenPaddingWidthBelowTitleBar : Int = 2

        private var searchScreenContentTextSize : Int = 14

        private var searchScreenAddOrRemoveIconColor : String = "#EFEFF4"

        private var searchScreenpaddingWidth : Int = 2

        private var isSearchScreenIsSearchCancelButtonRequired : Boolean = true

        private var searchScreenSearchCancelButtonWidth : Int = 500

        private var searchScreenSearchCancelButtonHeight : Int = 60

        private var searchScreenSearchCancelbuttonBackgroundColor : String = "#EFEFF4"

        private var searchScreenSearchCancelButtonTextColor : String = "#EFEFF4"

        private var searchScreenSearchCancelbuttonShadowWidth : Int = 2

        private var searchScreenSearchCancelButtonShadowColor : String = "#EFEFF4"

        /**
         * "#EBEBF1" initially, "#EAEAEA" after a material reset, and "#000000" when the material
         * dark override runs. The dashboard path leaves it untouched.
         */
        var recordSummaryBGColor : String = "#EBEBF1"
            private set

        private var isRecordSummaryIsLeftAndRightPaddingRequired : Boolean = true

        var recordSummaryPageIndexTextSize : Int = 16
            private set

        private var recordSummaryTabBarLayoutBorderWidth : Int = 1

        private var recordSummaryTabBarLayoutShadowWidth : Int = 0

        private var recordSummaryTabBarLayoutDividerWidth : Int = 1

        private var recordSummarySelectedTabBarBottomViewWidth  = 0

        private var recordSummarySelectedTabBarBottomViewColor : String = "#F9F9F9"

        private var recordSummarySelectedTabBarTextColor : String = "#000000"

        private var recordSummarySelectedTabBarDividerWidth : Int = 1

        private var recordSummarySelectedTabBarDividerColor : String = "#CACACA"

        private var recordSummaryContentTableTextSize : Int = 16

        private var recordSummaryContentTableShadowWidth : Int = 4

        private var recordSummaryContentTableTextAlignment : Int = 5

        private var recordSummaryContentTableRowWidth : Int = 48

        private var recordSummaryTabBarLayoutBorderColor : String = "#CACACA"

        private var recordSummarySelectedTabBarBGColor : String = "#F9F9F9"

        /**
         * 12 initially, 5 after a material reset.
         */
        var recordSummaryLeftAndRightPaddingWidth = 12
            private set

        private var recordSummaryHeaderFooterDivColor : String = "#AFAFAF"

        private var recordSummaryHeaderFooterDivColorForBlack : String = "#AFAFAF"

        private var recordSummaryTableViewTitleIconsColor : String = "#444444"

        /**
         * Cell paddings start as top 0, left 16, bottom 16, right 16. The material reset sets them
         * to -2, 4, 2, 4, so readers receive a negative top value.
         */
        var recordListingCellPaddingTop : Int = 0
            private set
        var recordListingCellPaddingLeft : Int = 16
            private set
        var recordListingCellPaddingBottom : Int = 16
            private set
        var recordListingCellPaddingRight : Int = 16
            private set

        private var recordListingBackgroundColor : String = "#EBEBEB"

        /**
         * 16 initially, 20 after a material reset. The calendar counterpart below goes from 16 to
         * 10 instead.
         */
        var recordListingWidthBetweenTitlebarToListview = 16
            private set

        private var recordListingCardElevation : Int = 2
        private var isRecordListingShowCardShadow : Boolean = true
        private var recordListingCardsShadowWidth : Int = 1
        private var recordListingCardsShadowColor : String = "#d0d0d8"

        private var isRecordListingIsEnableLeftRightPadding : Boolean = false

        /**
         * "#D0D0D8" initially, "#FFFFFF" after a material reset, which matches the card
         * background.
         */
        var recordListingCellBorderColor : String = "#D0D0D8"
            private set

        var recordListingCardBackgroundColor : String = "#FFFFFF"
            private set

        private var recordListingCardsTextSize : Int = 16

        private var recordListingCardsHeight : Int = 70

        private var recordListingDividerLeftPadding : Int = 0

        var recordListingDividerColor : String = "#C8C7CC"
            private set

        var recordListingCardCornerRadius : Int = 3
            private set

        var recordListingGroupHeaderTextSize : Int = 16
            private set

        private var isRecordListingIsGroupHeaderTextAllCaps : Boolean = false

        private var recordListingGroupHeaderTextColor : String = "#515151"

        private var recordListingGroupHeaderTopPadding : Int = 19

        private var recordListingGroupHeaderBottomPadding : Int = 3
        private var isRecordListingGroupHeaderDividerRequired : Boolean = true

        /**
         * Background, divider and text all start as "#EFEFF4". The material reset turns background
         * and divider to "#000000" and text to "#FFFFFF".
         */
        var recordListingMenuItemBackgroundColor : String = "#EFEFF4"
            private set

        private var recordListingMenuItemDividerWidth : Int = 1

        var recordListingMenuItemDividerColor : String = "#EFEFF4"
            private set

        private var recordListingMenuItemTextSize : Int = 14

        var recordListingMenuItemTextColor : String = "#EFEFF4"
            private set

        private var recordListingHeaderBackgroundColor : String = "theme"

        /**
         * Both theme paths write 1, so this width only differs from 1 if it is never reset, and it
         * starts at 1 anyway.
         */
        var recordListingHeaderItemBorderWidth : Int = 1
            private set

        /**
         * "#8C8C8C" initially, "#AA8C8C8C" after material, "#B2B2B2" after dashboard and "#121212"
         * under the dashboard dark override. The material dark override leaves it at the material
         * value.
         */
        var recordListingHeaderItemBorderColor : String = "#8C8C8C"
            private set

        /**
         * "#50FFFFFF" initially and after a material reset. Both the dashboard path and its dark
         * override set "#B2B2B2".
         */
        var recordListingHeaderItemBorderColorForBlack : String = "#50FFFFFF"
            private set

        private var recordListingHeaderItemTextColor : String = "#FFFFFF"

        private var recordListingHeaderMenuShadowWidth : Int = 1

        private var recordListingHeaderMenuShadowColor : String = "#EFEFF4"

        private var recordListingHeaderNotificationTextColor : String = "#2C290E"

        private var recordListingHeaderNotificationTextBackgroundColor : String = "#FFEA56"

        private var recordListingHeaderNotificationTextBorderWidth : Int = 1

        /**
         * Both the initial value and the material reset use "#F9F9F9", so this color does not
         * change with layout.
         */
        var recordListingRecordMenuBackgroundColor : String = "#F9F9F9"
            private set

        private var recordListingRecordMenuItemBorderWidth : Int = 1

        private var recordListingRecordMenuItemBorderColor : String = "#CACACA"

        private var recordListingRecordMenuItemTextColor : String = "#525252"

        private var recordListingRecordMenuShadowWidth : Int = 1

        private var recordListingRecordMenuHighlightedColor : String = "#EFEFF4"

        private var isRecordListingSelectionScreenIsCheckBoxVisibleForEachCard : Boolean = true

        private var recordListingSelectionScreenCheckBoxTriangleWidth : Int = 15

        private var recordListingSelectionScreenCheckBoxTriangleHeight : Int = 15

        private var recordListingSelectionScreenCheckBoxTriangleBackgroundColor : String = "#EFEFF4"

        private var recordListingSelectionScreenSelectedCheckBoxTriangleBackgroundColor : String = "#EFEFF4"

        private var recordListingSelectionScreenSelectedTickImageSize : Int = 12

        private var recordListingSelectionScreenSelectedCardLayoutBorderWidth : Int = 3

        private var recordListingSelectionScreenSelectedCardLayoutBorderColor : String = "#EFEFF4"

        private var gridViewTableHeaderBgColor : String = "#e0e0e0"

        private var recordlistingGroubyHeaderBackgroundColorForList : String = "#eeeeee"


        /**
         * No theme method assigns these margins, so they keep their initial values: 5 left, top
         * and right, and 7 bottom.
         */
        var recordListingCardViewLeftMargin : Int = 5
            private set
        var recordListingCardViewTopMargin : Int = 5
            private set
        private var recordListingCardViewRightMargin : Int = 5
        var recordListingCardViewBottomMargin : Int = 7
            private set



        private var calendarFreeScrollViewBackgroundColor : String = "#EFEFF4"

        private var calendarFreeScrollViewTextSize : Int = 12

        private var calendarFreeScrollViewSelectionBackgroundColor : String = "#EFEFF4"

        /**
         * 16 initially, 10 after a material reset.
         */
        var calendarRecordListingWidthBetweenTitlebarToListview = 16
            private set

        private var calendarMonthViewTextSize : Int = 16

        private var calendarMonthViewTodaySelectionColor : String = "theme"

        /**
         * "#000000" initially. The material reset stores "000000" with no leading '#'.
         */
        var calendarMonthViewSelectionCircleBackgroundColor : String = "#000000"
            private set

        private var calendarHeaderBackgroundColor : String = "#FFFFFF"

        private var calendarHeaderItemBorderWidth : Int = 1

        private var calendarHeaderItemBorderColor : String = "#ECECF0"

        private var calendarHeaderItemBorderColorForBlack : String = "50FFFFFF"

        private var calendarHeaderItemTextColor : String = "#000000"

        private var calendarHeaderMenuShadowWidth : Int = 1

        private var calendarHeaderMenuShadowColor : String = "#EFEFF4"

        private var calendarHeaderNotificationTextColor : String = "#2C290E"

        private var calendarHeaderNotificationTextBackgroundColor : String = "#FFEA56"

        /**
         * Only the material dark override sets a tint ("#1FFFFFFF"). The material reset clears it
         * to null, but the dashboard path never writes it, so a tint from an earlier material dark
         * run stays after setDashboardThemeRelatedChanges.
         */
        var titleBarTintColor : String? = null
            private set

        /**
         * Only setMaterialLayoutChanges writes this and isLineDrawnAtBottom, and each such
         * assignment is false.
         */
        var hideShadowInToolbar = false
            private set

        /**
         * Written only through setSectionsLayoutAvailable; neither theme method touches it.
         */
        private var isSectionsLayoutAvailable = false

        var isLineDrawnAtBottom = false
            private set

        /**
         * True from the dashboard path, false from the dashboard dark override and from every
         * material reset.
         */
        private var drawLineAtBottomBeforeLollipop: Boolean = false

        /**
         * The setter stores the value, clears both flags and reruns setMaterialLayoutChanges on
         * every assignment, even one that repeats the current value. It never branches on the
         * number itself. Example: setLayoutType(2) with applyDarkTheme true ends with
         * isDashBoardTheme false, isDarkThemeApplied true and titleBarColor "#121212".
         */
        internal var layoutType : Int = 2
            set(value) {
                field = value
                // The flags are cleared here and again at the top of setMaterialLayoutChanges.
                // isDarkThemeApplied becomes true again only if the dark override runs at the end
                // of that reset.
                isDashBoardTheme = false
                isDarkThemeApplied = false
                setMaterialLayoutChanges()
            }

        /**
         * Private setters: only setDashboardThemeRelatedChanges sets isDashBoardTheme true, and
         * only the two dark override methods set isDarkThemeApplied true. A layoutType assignment
         * clears both.
         */
        internal var isDashBoardTheme : Boolean = false
            private set
        internal var isDarkThemeApplied : Boolean = false
            private set

        /*form layout change*/
        private var formLayoutType : Int = 1

        /**
         * Form card margins start at zero, and the material reset gives 25 top, 8 left and right,
         * and 30 bottom. Form and field colors in this group are bare hex digits without '#',
         * unlike the title bar colors. Several shadow colors and icon fields hold an empty string
         * both initially and after a reset.
         */
        private var formCardTopMargin : Int = 0
        private var formCardLeftMargin : Int = 0
        private var formCardRightMargin : Int = 0
        private var formCardBottomMargin : Int = 0
        private var formCardBackgroundColor : String = "eeeeee"
        private var formCardShadowColor : String = ""
        private var formCardShadowWidth : Int = 0
        private var formCardBorderColor : Int = 0
        private var formCardBoederWidth : Int = 0
        private var formCardCornerRadius : Int = 0


        /**
         * Internal with a public reader, getFieldNameColor. The value is "191c27" initially,
         * "212121" after a material reset and "E6FFFFFF" under the material dark override.
         */
        internal var fieldNameColor : String = "191c27"
            private set
        var fieldNameSize : Int = 18
            private set
        private var fieldNameFont : String = "normal"

        /**
         * "3b3d43" initially, "000000" after a material reset and "E6FFFFFF" under material dark.
         * Both field sizes drop from 18 to 16 on reset.
         */
        var fieldValueColor : String = "3b3d43"
            private set
        var fieldValueSize : Int = 18
            private set
        private var fieldValueFont : String = "normal"
        private var fieldValueShadowColor  : String = ""
        private var fieldValueShadowWidth : Int = 0
        private var fieldValueBorderWidth : Int = 0
        private var fieldValueCornerRadius : Int = 0

        private var choiceFieldDropDownIcon : String = ""
        private var crmFieldIcon : String = ""
        private var imageFieldIcon : String = ""
        private var videoFieldIcon : String = ""
        private var audioFieldIcon : String = ""
        private var fileUploadFieldIcon : String = ""

        /**
         * The material reset writes the same values these submit button fields start with, so a
         * layout change leaves the submit button as it was.
         */
        private var submitButtonColor : String = "4cc586"
        private var submitButtonTextColor : String = "ffffff"
        private var submitButtonTextSize : Int = 20
        private var submitButtonBorderColor : String = "4cc586"
        private var submitButtonBorderWidth  : Int = 0
        private var submitButtonShadowColor  : String = ""
        private var submitButtonShadowWidth : Int = 0
        private var submitButtonCornerRadius : Int = 2

        /**
         * Starts at "7b7b7b". The material reset writes "787878" while the border stays "7b7b7b",
         * and the material dark override sets "272727".
         */
        var resetButtonColor : String = "7b7b7b"
            private set
        private var resetButtonTextColor : String = "ffffff"
        private var resetButtonTextSize : Int = 20
        private var resetButtonBorderColor : String = "7b7b7b"
        private var resetButtonBorderWidth  : Int = 0
        private var resetButtonShadowColor  : String = ""
        private var resetButtonShadowWidth : Int = 0
        private var resetButtonCornerRadius : Int = 2

    //BulkAction selection screen properties

        var bulkActionScreenSelectionColor : String = "#FFFFFF"
            private set

        private var bulkActionScreencheckBoxColor : String = "#FFFFFF"

        /**
         * Rewrites only title bar, status bar, back, cancel/done and listing header values. Every
         * other field keeps what the initial values or the last layoutType reset left. For
         * example, recordListingBackgroundColor stays "#121212" if a dark material reset ran
         * earlier. A later setLayoutType discards all of this and clears isDashBoardTheme.
         */
        fun setDashboardThemeRelatedChanges(){
            isDashBoardTheme = true
            // Cleared first so that the flag reads true only when the dark override below runs.
            isDarkThemeApplied = false
            titleTextSize = 18
            titleTextColor = "#000000"
            titleTextStyle = 0
            titleBarColor = "#ffffff"
            drawLineAtBottomBeforeLollipop = true
            titleBarHeight = 56
            titleBarShadowWidth = 2
            menuIconColor = "#000000"
            statusBarStyle = 4
            statusBarBGColor = "#ffffff"
            isDefaultBackButton = true
            defaultBackButtonColor = "#000000"
            titleBarBottomBorderWidth = 1
            titleBarBottomBorderColor = "#B2B2B2"
            isSelectionScreenTitleBar = true
            cancelButtonColor = "#000000"
            doneButtonColor = "#000000"
            cancelAndDoneButtonSize = 18
            recordListingHeaderItemBorderWidth = 1
            recordListingHeaderItemBorderColor = "#B2B2B2"
            recordListingHeaderItemBorderColorForBlack = "#B2B2B2"
            // applyDarkTheme is read only here and at the end of setMaterialLayoutChanges. Setting
            // it after the call changes nothing until one of the two methods runs again.
            if(applyDarkTheme){
                setDarkThemeForDashboardTheme()
            }
        }
     /**
      * Public switch consulted by both theme methods. Assigning it does not recompute any value by
      * itself.
      */
     var applyDarkTheme = false
        /**
         * Overrides part of what setDashboardThemeRelatedChanges just wrote, so it must run after
         * those assignments. For example, statusBarStyle goes from 4 to 3 and statusBarBGColor
         * from "#ffffff" to "#2E2E2E". Sizes, widths and titleTextStyle keep the dashboard values.
         */
        private fun setDarkThemeForDashboardTheme(){
            isDarkThemeApplied = true
            titleTextColor = "#E5FFFFFF"
            titleBarColor = "#121212"
            drawLineAtBottomBeforeLollipop = false
            menuIconColor = "theme"
            statusBarStyle = 3
            statusBarBGColor = "#2E2E2E"
            titleBarBottomBorderColor = "#B2B2B2"
            defaultBackButtonColor = "theme"
            cancelButtonColor = "theme"
            doneButtonColor = "theme"
            recordListingHeaderItemBorderColor = "#121212"
            recordListingHeaderItemBorderColorForBlack = "#B2B2B2"
        }

    /**
     * Full reset invoked from the layoutType setter, assigning fixed material values across title
     * bar, section, bottom bar, filter, search, summary, listing, calendar, form and bulk action
     * fields. It does not write appTheme, sectionListingType, buttonShape, buttonWidth, the button
     * primary and secondary colors, buttonPosition, the card view margins or
     * isSectionsLayoutAvailable, so those keep caller-set values.
     */
    private fun setMaterialLayoutChanges() {
        isDashBoardTheme = false
        isDarkThemeApplied = false
        titleTextPosition = 1
        titleTextSize = 20
        titleTextColor = "#ffffff"
        titleTextStyle = 0
        titleBarColor = "theme"
        // Cleared here because only the dark override at the end sets a tint. Without this line a
        // light reset would keep the tint from an earlier dark run.
        titleBarTintColor = null
        drawLineAtBottomBeforeLollipop = false
        hideShadowInToolbar = false
        isLineDrawnAtBottom = false
        titleBarHeight = 56
        titleBarShadowWidth = 2
        menuIconColor = "#ffffff"
        statusBarStyle = 3
        statusBarBGColor = "theme"
        isDefaultBackButton = true
        defaultBackButtonColor = "#ffffff"

        titleBarBottomBorderWidth = 1
        titleBarBottomBorderColor = "#3A54B2"
        isSelectionScreenTitleBar = true

        cancelButtonPosition = 6
        cancelButtonColor = "#ffffff"
        doneButtonColor = "#ffffff"
        cancelAndDoneButtonSize = 16
        doneButtonPosition = 2

        componentIconColor = "#000000"
        componentTextColor = "#000000"
        componentTextSize = 16
        componentIconWidth = 20
        componentIconHeight = 20

        sectionListingBackgroundColor = "#EAEAEA"

        sectionListingWidthBetweenTitlebarToListview = 20

        sectionListingCardsShadowWidth = 2
        sectionListingCardsPaddingWidth = 10
        hamburgerSelectedComponentLeftBorderWidth = 2
        hamburgerSelectedComponentTopBottomBorderWidth = 0

        bottomBarHeight = 50
        widthOfSepatatorAboveBottombar = 1
        bottomBarSeparatorBackgroundColor = "#AFAFAF"

        bottomBarBackgroundColor = "#F4F4F4"
        noOfItemsInBottomBar = 3

        positionOfTextWithRespectToIconInBottomBar = 5
        bottomBarIconColor = "#000000"
        bottomBarTextColor = "#000000"
        bottomBarTextSize = 16
        bottomBarDividerWidth = 1
        bottomBarSelectedIconColor = "#FFFFFF"
        bottomBarSelectedTextColor = "#FFFFFF"
        bottomBarSelectedBackgroundColor = "theme"

        filterGroupScreenBGColor = "#ffffff"
        filterGroupScreenGroupHeaderBGColor = "#ffffff"
        filterGroupScreenGroupHeaderTextStyle = 1
        filterGroupScreenGroupHeaderTextSize = 14
        filterGroupScreenGroupHeaderBorderWidth = 2
        filterGroupScreenGroupHeaderBorderColor = "#ffffff"
        filterGroupScreenCheckBoxPosition = 2
        filterGroupScreenCheckBoxBackgroundColor = "#00000000"
        filterGroupScreenCheckBoxBorderWidth = 2
        filterGroupScreenCheckBoxBorderColor = "#89000000"
        filterGroupScreenSelectedTickMarkColor = "#ffffff"
        filterGroupScreenSelectedCheckBoxbackgroundColor = "theme"
        isFilterGroupScreenFilterScreenIsDividerRequired = false
        isFilterGroupScreenGroupByScreenIsDividerRequired = false
        filterGroupScreenDividerLeftPadding = 5

        isSearchScreenIsPaddingRequired = true
        searchScreenPaddingWidthBelowTitleBar = 10
        searchScreenContentTextSize = 16
        searchScreenAddOrRemoveIconColor = "#000000"
        searchScreenpaddingWidth = 10
        isSearchScreenIsSearchCancelButtonRequired = true
        searchScreenSearchCancelButtonWidth = 500
        searchScreenSearchCancelButtonHeight = 60
        searchScreenSearchCancelbuttonBackgroundColor = "theme"
        searchScreenSearchCancelButtonTextColor = "#ffffff"

        searchScreenSearchCancelbuttonShadowWidth = 2
        searchScreenSearchCancelButtonShadowColor = "#EFEFF4"

        recordSummaryBGColor = "#EAEAEA"
        isRecordSummaryIsLeftAndRightPaddingRequired = true
        recordSummaryPageIndexTextSize = 16
        recordSummaryTabBarLayoutBorderWidth = 0
        recordSummaryTabBarLayoutShadowWidth = 2

        recordSummaryTabBarLayoutDividerWidth = 0
        recordSummarySelectedTabBarBottomViewWidth  = 2
        recordSummarySelectedTabBarBottomViewColor = "theme"
        recordSummarySelectedTabBarTextColor = "#000000"
        recordSummarySelectedTabBarDividerWidth = 0
        recordSummarySelectedTabBarDividerColor = "#3A54B2"
        recordSummaryContentTableTextSize = 16
        recordSummaryContentTableShadowWidth = 2
        recordSummaryContentTableTextAlignment = 5
        recordSummaryContentTableRowWidth = 48
        recordSummaryTabBarLayoutBorderColor = "#FFFFFF"
        // Goes through the public setter rather than a direct assignment; the stored result is the
        // same.
        setRecordSummarySelectedTabBarBGColor("#FFFFFF")
        recordSummaryLeftAndRightPaddingWidth = 5

        recordSummaryHeaderFooterDivColor = "#AA8C8C8C"

        recordSummaryHeaderFooterDivColorForBlack = "#50FFFFFF"
        recordSummaryTableViewTitleIconsColor = "#444444"
        recordListingCellPaddingTop = -2
        recordListingCellPaddingLeft = 4
        recordListingCellPaddingBottom = 2
        recordListingCellPaddingRight = 4
        recordListingBackgroundColor = "#EBEBEB"
        recordListingWidthBetweenTitlebarToListview = 20

        recordListingCardElevation = 2
        isRecordListingShowCardShadow = true
        recordListingCardsShadowWidth = 2
        recordListingCardsShadowColor = "#d0d0d8"

        isRecordListingIsEnableLeftRightPadding = false

        recordListingCellBorderColor = "#FFFFFF"
        recordListingCardBackgroundColor = "#FFFFFF"
        recordListingCardsTextSize = 16
        recordListingCardsHeight = 70
        recordListingDividerLeftPadding = 0
        recordListingDividerColor = "#C8C7CC"
        recordListingGroupHeaderTextSize = 16
        isRecordListingIsGroupHeaderTextAllCaps = false
        recordListingGroupHeaderTextColor = "#dd000000"
        recordListingGroupHeaderTopPadding = 10
        recordListingGroupHeaderBottomPadding = 10
        isRecordListingGroupHeaderDividerRequired = false
        recordListingMenuItemBackgroundColor = "#000000"
        recordListingMenuItemDividerWidth = 1
        recordListingMenuItemDividerColor = "#000000"
        recordListingMenuItemTextSize = 16
        recordListingMenuItemTextColor = "#FFFFFF"
        recordListingHeaderBackgroundColor = "theme"
        recordListingHeaderItemBorderWidth = 1
        recordListingHeaderItemBorderColor = "#AA8C8C8C"

        recordListingHeaderItemBorderColorForBlack = "#50FFFFFF"
        recordListingHeaderItemTextColor = "#FFFFFF"
        recordListingHeaderMenuShadowWidth = 2
        recordListingHeaderMenuShadowColor = "#EFEFF4"
        recordListingHeaderNotificationTextColor = "#2C290E"
        recordListingHeaderNotificationTextBackgroundColor = "#FFEA56"
        recordListingHeaderNotificationTextBorderWidth = 1
        recordListingRecordMenuBackgroundColor = "#F9F9F9"
        recordListingRecordMenuItemBorderWidth = 1
        recordListingRecordMenuItemBorderColor = "#CACACA"
        recordListingRecordMenuItemTextColor = "#464646"
        recordListingRecordMenuShadowWidth = 2
        recordListingRecordMenuHighlightedColor = "#EFEFF4"
        isRecordListingSelectionScreenIsCheckBoxVisibleForEachCard = true
        recordListingSelectionScreenCheckBoxTriangleWidth = 15

        recordListingSelectionScreenCheckBoxTriangleHeight = 15
        recordListingSelectionScreenCheckBoxTriangleBackgroundColor = "#EFEFF4"
        recordListingSelectionScreenSelectedCheckBoxTriangleBackgroundColor = "#EFEFF4"
        recordListingSelectionScreenSelectedTickImageSize = 12
        recordListingSelectionScreenSelectedCardLayoutBorderWidth = 3
        recordListingSelectionScreenSelectedCardLayoutBorderColor = "#EFEFF4"
        gridViewTableHeaderBgColor = "#efefef"
        // Stores, through the public setter, the same "#eeeeee" this field starts with. The grid
        // header color just above changes from "#e0e0e0" to "#efefef".
        serRecordlistingGroubyHeaderBackgroundColorForList("#eeeeee")
        recordListingCardCornerRadius = 3

        calendarFreeScrollViewBackgroundColor = "#FFFFFF"
        calendarFreeScrollViewTextSize = 16
        calendarFreeScrollViewSelectionBackgroundColor = "#000000"
        calendarRecordListingWidthBetweenTitlebarToListview = 10
        calendarMonthViewTextSize = 12
        calendarMonthViewTodaySelectionColor = "theme"
        calendarMonthViewSelectionCircleBackgroundColor = "000000"
        calendarHeaderBackgroundColor = "#FFFFFF"
        calendarHeaderItemBorderWidth = 1
        calendarHeaderItemBorderColor = "#AFAFAF"
        calendarHeaderItemBorderColorForBlack = "#AFAFAF"
        calendarHeaderItemTextColor = "#8C000000"
        calendarHeaderMenuShadowWidth = 2
        calendarHeaderMenuShadowColor = "#EFEFF4"
        calendarHeaderNotificationTextColor = "#2C290E"
        calendarHeaderNotificationTextBackgroundColor = "#FFEA56"

        /*form layout change*/
        formLayoutType = 1
        formCardTopMargin = 25
        formCardLeftMargin = 8
        formCardRightMargin = 8
        formCardBottomMargin = 30
        formCardBackgroundColor = "eeeeee"
        formCardShadowColor = ""
        formCardShadowWidth = 0
        formCardBorderColor = 0
        formCardBoederWidth = 0
        formCardCornerRadius = 0

        fieldNameColor = "212121"
        fieldNameSize = 16
        fieldNameFont = "normal"

        fieldValueColor = "000000"
        fieldValueSize = 16
        fieldValueFont = "normal"
        fieldValueShadowColor  = ""
        fieldValueShadowWidth = 0
        fieldValueBorderWidth = 0
        fieldValueCornerRadius = 0

        choiceFieldDropDownIcon = ""
        crmFieldIcon = ""
        imageFieldIcon = ""
        videoFieldIcon = ""
        audioFieldIcon = ""
        fileUploadFieldIcon = ""

        submitButtonColor = "4cc586"
        submitButtonTextColor = "ffffff"
        submitButtonTextSize = 20
        submitButtonBorderColor = "4cc586"
        submitButtonBorderWidth  = 0
        submitButtonShadowColor  = ""
        submitButtonShadowWidth = 0
        submitButtonCornerRadius = 2

        resetButtonColor = "787878"
        resetButtonTextColor = "ffffff"
        resetButtonTextSize = 20
        resetButtonBorderColor = "7b7b7b"
        resetButtonBorderWidth  = 0
        resetButtonShadowColor  = ""
        resetButtonShadowWidth = 0
        resetButtonCornerRadius = 2

        bulkActionScreenSelectionColor = "theme"

        bulkActionScreencheckBoxColor = "#FFFFFF"

        // Runs last so its overrides win over the light values above. With applyDarkTheme true,
        // recordListingBackgroundColor ends as "#121212" instead of "#EBEBEB".
        if(applyDarkTheme){
            setDarkThemeForMaterialTheme()
        }

    }
        /**
         * Overrides only title bar, back/cancel/done, summary and listing backgrounds, and the
         * form card, field and reset button colors; everything else keeps the material values.
         * Unlike the dashboard override, it leaves statusBarStyle at 3 and sets titleBarTintColor.
         */
        private fun setDarkThemeForMaterialTheme(){

            isDarkThemeApplied = true
            titleTextColor = "#E5FFFFFF"
            titleBarColor = "#121212"
            titleBarTintColor = "#1FFFFFFF"
            menuIconColor = "theme"
            statusBarBGColor = "#2E2E2E"
            titleBarBottomBorderColor = "#3A54B2"
            defaultBackButtonColor = "theme"
            cancelButtonColor = "theme"
            doneButtonColor = "theme"
            recordSummaryBGColor = "#000000"
            recordListingBackgroundColor = "#121212"

            formCardBackgroundColor = "121212"
            fieldNameColor = "E6FFFFFF"
            fieldValueColor = "E6FFFFFF"
            resetButtonColor = "272727"

        }

    /**
     * Public writer for a private field. The next layoutType assignment overwrites whatever it
     * stored with "#FFFFFF".
     */
    fun setRecordSummarySelectedTabBarBGColor(recordSummarySelectedTabBarBGColor: String) {
        this.recordSummarySelectedTabBarBGColor = recordSummarySelectedTabBarBGColor
    }

    /**
     * Public writer for a private field. A later layoutType assignment resets it to "#eeeeee".
     */
    fun serRecordlistingGroubyHeaderBackgroundColorForList(recordlistingGroubyHeaderBackgroundColorForList: String) {
        this.recordlistingGroubyHeaderBackgroundColorForList = recordlistingGroubyHeaderBackgroundColorForList
    }

    /**
     * Neither theme method writes this field, so the stored flag survives resets.
     */
    fun setSectionsLayoutAvailable(isSectionsLayoutAvailable: Boolean) {
        this.isSectionsLayoutAvailable = isSectionsLayoutAvailable
    }

        /**
         * Constant values independent of layoutType and applyDarkTheme. Only its three internal
         * values are reachable, each through one getter below.
         */
        private object OfflineTheme
        {
           private val titleBarColor : String = "#000000"
            internal val titleTextColor : String = "#ffffff"
            private val menuIconColor : String = "#ffffff"
            internal val cancelButtonColor : String = "#ffffff"
            internal val doneButtonColor : String = "#ffffff"

        }

    /**
     * Reads a val in OfflineTheme, so the result is "#ffffff" whatever the current theme state is.
     */
    fun getOfflineModeTitleTextColor() : String{
        return OfflineTheme.titleTextColor
        }

    fun getOfflineModeCancelButtonColor() : String{
        return OfflineTheme.cancelButtonColor
        }

    fun getOfflineModeDoneButtonColor() : String{
        return OfflineTheme.doneButtonColor
        }

     /**
      * Publicly writable, and no theme method assigns it. The same holds for buttonSecondaryColor
      * below.
      */
     var buttonPrimaryColor = "#0ABB61"

     var buttonSecondaryColor = "#0ABB61"


     /**
      * The setter is private and nothing here assigns it, so it stays at 2.
      */
     var buttonPosition = 2
         private set

    // The function forms of the values above, for the callers that read and set them as getX()/setX().
    fun getAppTheme(): Int = appTheme

    /**
     * Plain assignment; no theme method runs, so other values are not recomputed.
     */
    fun setAppTheme(theme: Int) {
        appTheme = theme
    }

    /**
     * Returns the live value, which depends on the last theme method that ran and on
     * applyDarkTheme at that time.
     */
    fun getTitleTextColor(): String = titleTextColor

    fun getMenuIconColor(): String = menuIconColor

    fun getSectionListingType(): Int = sectionListingType

    /**
     * Plain assignment that survives later theme resets.
     */
    fun setSectionListingType(type: Int) {
        sectionListingType = type
    }

    fun getLayoutType(): Int = layoutType

    /**
     * Routes through the layoutType setter, so each call triggers the full material reset and
     * clears the dashboard flag, even when type equals the current value.
     */
    fun setLayoutType(type: Int) {
        layoutType = type
    }

    /**
     * True only after setDashboardThemeRelatedChanges and until the next layoutType assignment.
     */
    fun isDashBoardTheme(): Boolean = isDashBoardTheme

    /**
     * True when a dark override ran during the latest theme method call.
     */
    fun isDarkThemeApplied(): Boolean = isDarkThemeApplied

    /**
     * Returns a bare hex string without '#', such as "212121" after a material reset.
     */
    fun getFieldNameColor(): String = fieldNameColor
}
