/*
 * Loads the app's custom typefaces. A single shared manager reads each screen element's font path
 * from string resources once, then builds a Typeface from the app assets each time that element's
 * getter is called. Callers get the manager through getInstance(Context), which creates it on
 * first use through initialize; the deprecated no-argument getInstance works only after that and
 * throws otherwise. The static instance, the stored path strings and the asset manager are the
 * shared state, and destroy() clears the asset manager and the static reference so the next
 * getInstance(Context) starts over. Each getter reads one path field, calls
 * Typeface.createFromAsset and returns null if that call throws a RuntimeException, so callers
 * must handle a null typeface.
 */
package elnevo.interred.de.apppublishing.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import elnevo.interred.de.apppublishing.R;

/**
 * Font Manger to identify font dependencies and to load them properly during runtime.
 */
public class FontManager {

    // Font Manager Singleton
    public static FontManager instance;

    /**
     * Each String field below holds an asset-relative font path read from a string resource in the
     * constructor. No setter exists, so a path is fixed for the life of the instance and only the
     * getters read it.
     */
    private String weatherOverlineFont;
    private String weatherValueFont;
    private String searchViewHintFont;
    private String menuItemFont;
    private String menuItemSelectedFont;
    private String dateToolbar;
    private String toolbarHeadlineFont;
    private String overlineEPaperNote;
    private String dateEPaperNote;
    private String feedbackOverlineFont;

    /**
     * Big teaser paths. bigTeaserAuthor comes from big_teaser_author_date_font and backs
     * getBigTeaserAuthorDateFont, so one typeface serves both author and date.
     */
    private String bigTeaserOverline;
    private String bigTeaserHeadline;
    private String bigTeaserAuthor;
    private String bigTeaserArticleText;

    /**
     * Small teaser paths. smallTeaserAuthor backs getSmallTeaserDateFont and
     * smallTeaserArticleText backs getSmallTeaserTeaserFont, so the getter names do not match the
     * field names.
     */
    private String smallTeaserOverline;
    private String smallTeaserHeadline;
    private String smallTeaserAuthor;
    private String smallTeaserArticleText;

    /**
     * ressortSeparatorText backs getRessortSeparatorHeadlineFont, and detailArticleArticleText
     * backs getDetailArticleTextFont.
     */
    private String ressortSeparatorText;
    private String detailArticleOverlineText;
    private String detailArticleHeadlinetext;
    private String detailArticleTeaserText;
    private String detailArticleArticleText;
    private String slotButtonText;
    private String slotSeperatorManualText;
    private String detailArticleDateText;
    private String detailArticleAuthorText;

    /**
     * Paths from media_sub, media_sub_italic and media_headline; they back getMediaBuFont,
     * getMediaBuItalicFont and getMediaHeadlineFont.
     */
    private String slotMediaBu;
    private String slotMediaBuItalic;
    private String slotMediaHeadline;

    private String infoBoxOverline;
    private String infoBoxHeadline;
    private String infoBoxTeaser;
    private String infoBoxMainText;

    /**
     * Paths from the gallery_image_underline resources; getGalleryImageHeadlineFont and
     * getGalleryImageMaintextFont drop the word "Underline".
     */
    private String galleryImageUnderlineHeadline;
    private String galleryImageUnderlineMaintext;

    private String kioskIssueHeadlineFont;
    private String kioskIssueOverlineFont;

    private String settingsHeadlineFont;
    private String settingsTextFont;
    private String settingsButtonTextFont;
    private String settingsMainHeadlineFont;
    private String settingsCheckboxFont;

    private String premiumHeadlineFont;
    private String premiumTextFont;
    private String premiumButtonFont;

    private String premiumAboHeadlineFont;
    private String premiumAboTextFont;
    private String premiumAboButtonFont;

    private String ratingHeadlineFont;
    private String ratingTeaserFont;
    private String ratingPositiveFont;
    private String ratingNegativeFont;
    private String ratingHelpFont;

    private String feedbackTeaserFont;
    private String feedbackInputLabelFont;
    private String feedbackDisclaimerFont;

    /**
     * Read from kiosk_my_downloads_button_font, although the field and its getter leave out
     * "button".
     */
    private String kioskMyDownloadsFont;

    private String regioSpinnerFont;
    private String kioskDetailSpinnerOverlineFont;
    private String kioskDetailSpinnerTextFont;
    private String kioskDetailButtonTextFont;
    private String myDownloadsIssueOverlineFont;
    private String myDownloadsDescriptionFont;
    private String myDownloadsIssueHeadlineFont;
    private String myDownloadsIssueEditionFont;
    private String myDownloadsIssueCheckboxFont;

    private String myDownloadsHeadHeadlineFont;
    private String timelineDateFont;
    private String timelineHeadlineFont;

    private String regioFont;

    private String oldVersionTextFont;
    private String oldVersionButtonFont;

    private String welcomeScreenHeadlineFont;
    private String welcomeScreenButtonFont;
    private String onboardingHeadlineFont;
    private String onboardingTextFont;
    private String registerLoginHeadlineFont;

    private String registerLoginTextFont;
    private String registerLoginButtonFont;


    private String navigationHeadlineFont;
    private String navigationTextFont;
    private String settingsFont;
    private String settingsSegmentFont;

    private String kioskArchiveHeadlineFont;
    private String kioskArchiveOverlineFont;
    private String kioskCoverflowHeadlineFont;
    private String kioskCoverflowOverlineFont;

    private String downloadsRefactoredHeadlineFont;
    private String downloadsRefactoredTextFont;

    /**
     * Asset manager taken from the constructor's context. Every getter resolves its path against
     * it, and destroy() sets it to null; the Context itself is not kept.
     */
    private AssetManager assets;

    /**
     * Returns the shared instance only if initialize or getInstance(Context) has already created
     * it. Having no Context, it cannot build one, so it throws IllegalArgumentException instead.
     */
    @Deprecated
    public static FontManager getInstance() {
        // A null instance means the manager was never created or destroy() has run since.
        if (FontManager.instance != null) {
            return FontManager.instance;
        } else {
            throw new IllegalArgumentException("FontManager not Initliazed.");
        }
    }

    /**
     * Creates the shared instance on the first call through initialize, then returns it. Later
     * calls ignore their context argument, so the first context passed decides which resources and
     * assets are used until destroy().
     */
    public static FontManager getInstance(Context context) {
        if(instance == null){
            // Delegates creation so the null check and construction live in one place.
            initialize(context);
        }
            return FontManager.instance;


    }

    /**
     * Builds a manager only when none exists. Repeated calls therefore never replace an existing
     * instance, but a call after destroy() creates a new one.
     */
    public static void initialize(Context context) {
        if (FontManager.instance == null) {
            FontManager.instance = new FontManager(context);
        }
    }

    /**
     * Reads every path eagerly so later getters need no Context. Because the constructor is
     * public, calling it directly gives an instance separate from the static one, and getInstance
     * will not return that instance.
     */
    public FontManager(Context context) {

        super();

        // Each assignment maps one R.string constant to one field. Changing the font of a screen
        // element means editing its string resource, not this class; for example,
        // getToolbarDateFont reads dateToolbar, which is set from toolbar_date_font.
        this.weatherOverlineFont = context.getResources().getString(R.string.weather_overline_font);
        this.weatherValueFont = context.getResources().getString(R.string.weather_value_font);
        this.searchViewHintFont = context.getResources().getString(R.string.search_view_hint_font);
        this.menuItemFont = context.getResources().getString(R.string.menu_item_font);
        this.menuItemSelectedFont = context.getResources().getString(R.string.menu_item_selected_font);
        this.dateToolbar = context.getResources().getString(R.string.toolbar_date_font);
        this.toolbarHeadlineFont = context.getResources().getString(R.string.toolbar_headline_font);
        this.overlineEPaperNote = context.getResources().getString(R.string.e_paper_note_overline_font);
        this.dateEPaperNote = context.getResources().getString(R.string.e_paper_note_date_font);
        this.feedbackOverlineFont = context.getResources().getString(R.string.feedback_overline_font);

        // The big teaser author field is filled from big_teaser_author_date_font, matching the
        // getter named getBigTeaserAuthorDateFont.
        this.bigTeaserOverline = context.getResources().getString(R.string.big_teaser_overline_font);
        this.bigTeaserHeadline = context.getResources().getString(R.string.big_teaser_headline_font);
        this.bigTeaserAuthor = context.getResources().getString(R.string.big_teaser_author_date_font);
        this.bigTeaserArticleText = context.getResources().getString(R.string.big_teaser_article_font);

        this.smallTeaserOverline = context.getResources().getString(R.string.small_teaser_overline_font);
        this.smallTeaserHeadline = context.getResources().getString(R.string.small_teaser_headline_font);
        this.smallTeaserAuthor = context.getResources().getString(R.string.small_teaser_author_date_font);
        this.smallTeaserArticleText = context.getResources().getString(R.string.small_teaser_article_font);

        this.ressortSeparatorText = context.getResources().getString(R.string.ressort_separator_headline_font);
        this.detailArticleOverlineText = context.getResources().getString(R.string.detail_article_overline_font);
        this.detailArticleHeadlinetext = context.getResources().getString(R.string.detail_article_headline_font);
        this.detailArticleTeaserText = context.getResources().getString(R.string.detail_article_teaser_font);
        this.detailArticleArticleText = context.getResources().getString(R.string.detail_article_article_font);
        this.slotButtonText = context.getResources().getString(R.string.slot_button_font);
        this.slotSeperatorManualText = context.getResources().getString(R.string.separator_manual_font);
        this.detailArticleDateText = context.getResources().getString(R.string.detail_article_date_font);
        this.detailArticleAuthorText = context.getResources().getString(R.string.detail_article_author_font);

        // Unlike most resources here, these media names carry no "_font" suffix.
        this.slotMediaBu = context.getResources().getString(R.string.media_sub);
        this.slotMediaBuItalic = context.getResources().getString(R.string.media_sub_italic);
        this.slotMediaHeadline = context.getResources().getString(R.string.media_headline);

        this.infoBoxOverline = context.getResources().getString(R.string.info_box_overline);
        this.infoBoxHeadline = context.getResources().getString(R.string.info_box_headline);
        this.infoBoxTeaser = context.getResources().getString(R.string.info_box_teaser);
        this.infoBoxMainText = context.getResources().getString(R.string.info_box_maintext);

        this.galleryImageUnderlineHeadline = context.getResources().getString(R.string.gallery_image_underline_headline_font);
        this.galleryImageUnderlineMaintext = context.getResources().getString(R.string.gallery_image_underline_maintext_font);

        this.kioskIssueHeadlineFont = context.getResources().getString(R.string.kiosk_issue_headline_font);
        this.kioskIssueOverlineFont = context.getResources().getString(R.string.kiosk_issue_overline_font);

        this.settingsHeadlineFont = context.getResources().getString(R.string.settings_headline_font);
        this.settingsTextFont = context.getResources().getString(R.string.settings_text_font);
        this.settingsButtonTextFont = context.getResources().getString(R.string.settings_button_text_font);
        this.settingsMainHeadlineFont = context.getResources().getString(R.string.settings_main_headline_font);
        this.settingsCheckboxFont = context.getResources().getString(R.string.settings_checkbox_font);

        this.premiumHeadlineFont = context.getResources().getString(R.string.premium_headline_font);
        this.premiumTextFont = context.getResources().getString(R.string.premium_text_font);
        this.premiumButtonFont = context.getResources().getString(R.string.premium_button_font);

        this.premiumAboHeadlineFont = context.getResources().getString(R.string.premium_abo_headline_font);
        this.premiumAboTextFont = context.getResources().getString(R.string.premium_abo_text_font);
        this.premiumAboButtonFont = context.getResources().getString(R.string.premium_abo_button_font);

        this.ratingHeadlineFont = context.getResources().getString(R.string.rating_headline_font);
        this.ratingTeaserFont = context.getResources().getString(R.string.rating_teaser_font);
        this.ratingPositiveFont = context.getResources().getString(R.string.rating_positive_font);
        this.ratingNegativeFont = context.getResources().getString(R.string.rating_negative_font);
        this.ratingHelpFont = context.getResources().getString(R.string.rating_need_help_font);

        this.feedbackTeaserFont = context.getResources().getString(R.string.feedback_teaser_font);
        this.feedbackInputLabelFont = context.getResources().getString(R.string.feedback_input_label_font);
        this.feedbackDisclaimerFont = context.getResources().getString(R.string.feedback_disclaimer_font);

        this.kioskMyDownloadsFont = context.getResources().getString(R.string.kiosk_my_downloads_button_font);

        this.regioSpinnerFont = context.getResources().getString(R.string.regio_spinner_font);
        this.kioskDetailSpinnerOverlineFont = context.getResources().getString(R.string.kiosk_detail_spinner_overline_font);
        this.kioskDetailSpinnerTextFont = context.getResources().getString(R.string.kiosk_detail_spinner_text_font);
        this.kioskDetailButtonTextFont = context.getResources().getString(R.string.kiosk_detail_button_text_font);

        // These resources use the singular "my_download" prefix, while the fields say
        // "myDownloads".
        this.myDownloadsIssueOverlineFont = context.getResources().getString(R.string.my_download_issue_overline_font);
        this.myDownloadsDescriptionFont = context.getResources().getString(R.string.my_download_issue_description_font);
        this.myDownloadsIssueHeadlineFont = context.getResources().getString(R.string.my_download_issue_headline_font);
        this.myDownloadsIssueEditionFont = context.getResources().getString(R.string.my_download_issue_edition_font);
        this.myDownloadsIssueCheckboxFont = context.getResources().getString(R.string.my_download_issue_checkbox_font);

        this.myDownloadsHeadHeadlineFont = context.getResources().getString(R.string.my_download_head_headline_font);
        this.timelineDateFont = context.getResources().getString(R.string.timeline_date_font);
        this.timelineHeadlineFont = context.getResources().getString(R.string.timeline_headline_font);

        this.regioFont = context.getResources().getString(R.string.regio_font);

        this.oldVersionTextFont = context.getResources().getString(R.string.old_version_text_font);
        this.oldVersionButtonFont = context.getResources().getString(R.string.old_version_button_font);

        this.welcomeScreenHeadlineFont = context.getResources().getString(R.string.welcome_screen_headline_font);
        this.welcomeScreenButtonFont = context.getResources().getString(R.string.welcome_screen_button_font);
        this.onboardingHeadlineFont = context.getResources().getString(R.string.onboarding_headline_font);
        // The resource constant is spelled onbaording_text_font; renaming it requires changing
        // this reference as well.
        this.onboardingTextFont = context.getResources().getString(R.string.onbaording_text_font);
        this.registerLoginHeadlineFont = context.getResources().getString(R.string.register_login_headline_font);
        this.registerLoginTextFont = context.getResources().getString(R.string.register_login_text_font);
        this.registerLoginButtonFont = context.getResources().getString(R.string.register_login_button_font);
        this.navigationHeadlineFont = context.getResources().getString(R.string.navigation_headline_font);
        this.navigationTextFont = context.getResources().getString(R.string.navigation_text_font);
        this.settingsFont = context.getResources().getString(R.string.settings_font);
        this.settingsSegmentFont = context.getResources().getString(R.string.settings_segment_font);

        this.kioskArchiveHeadlineFont = context.getResources().getString(R.string.kiosk_archive_headline_font);
        this.kioskArchiveOverlineFont = context.getResources().getString(R.string.kiosk_archive_overline_font);
        this.kioskCoverflowHeadlineFont = context.getResources().getString(R.string.kiosk_coverflow_headline_font);
        this.kioskCoverflowOverlineFont = context.getResources().getString(R.string.kiosk_coverflow_overline_font);

        // Last resource lookup; the asset manager is stored only after all strings are read.
        this.downloadsRefactoredHeadlineFont = context.getResources().getString(R.string.downloads_refactored_headline_font);
        this.downloadsRefactoredTextFont = context.getResources().getString(R.string.downloads_refactored_text_font);



        // Stored so getters can open font files later without a Context.
        this.assets = context.getAssets();
    }

    /**
     * Creates a new Typeface from the stored path on every call; nothing is cached in this class.
     * A failed load yields null rather than an exception, so callers must check the result.
     */
    public Typeface getDownloadsRefactoredHeadlineFont() {
        String font = this.downloadsRefactoredHeadlineFont;

        // Starts as null so the failure path returns null without a second assignment.
        Typeface type = null;

        try {
            // createFromAsset throws a RuntimeException when the asset cannot be read or parsed;
            // that is the case caught below.
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        // Either the loaded typeface or null; no default font is substituted here.
        return type;
    }

    /**
     * Same load as the headline variant, but reads the path from downloads_refactored_text_font.
     */
    public Typeface getDownloadsRefactoredTextFont() {
        String font = this.downloadsRefactoredTextFont;

        Typeface type = null;

        try {
            // Exceptions that are not RuntimeExceptions, such as an Error, are not caught and
            // still reach the caller.
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads the path set from kiosk_coverflow_headline_font in the constructor.
     */
    public Typeface getKioskCoverflowHeadlineFont() {
        String font = this.kioskCoverflowHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads the path from kiosk_coverflow_overline_font. Both coverflow getters load separate
     * Typeface objects, even if the two resources name the same file.
     */
    public Typeface getKioskCoverflowOverlineFont() {
        String font = this.kioskCoverflowOverlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from kiosk_archive_headline_font; null if that asset cannot be loaded.
     */
    public Typeface getKioskArchiveHeadlineFont() {
        String font = this.kioskArchiveHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from kiosk_archive_overline_font, resolved against the stored asset manager.
     */
    public Typeface getKioskArchiveOverlineFont() {
        String font = this.kioskArchiveOverlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from settings_segment_font; separate from settingsFont, so the two can point at
     * different files.
     */
    public Typeface getSettingsSegmentFont() {
        String font = this.settingsSegmentFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads settingsFont, which is set from settings_font. It is distinct from
     * settingsHeadlineFont, settingsTextFont and the other settings paths.
     */
    public Typeface getSettingsFont() {
        String font = this.settingsFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from navigation_headline_font; returns null on a load failure.
     */
    public Typeface getNavigationHeadlineFont() {
        String font = this.navigationHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from navigation_text_font; a new Typeface is built per call.
     */
    public Typeface getNavigationTextFont() {
        String font = this.navigationTextFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads welcomeScreenHeadlineFont, which is set from welcome_screen_headline_font. The
     * lowercase "screen" in the getter name differs from the field.
     */
    public Typeface getWelcomescreenHeadlineFont() {
        String font = this.welcomeScreenHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from welcome_screen_button_font.
     */
    public Typeface getWelcomescreenButtonFont() {
        String font = this.welcomeScreenButtonFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    public Typeface getOnboardingHeadlineFont() {
        String font = this.welcomeScreenHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads onboardingTextFont, which is loaded from the onbaording_text_font resource.
     */
    public Typeface getOnboardingTextFont() {
        String font = this.onboardingTextFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads registerLoginHeadlineFont; the getter name drops "Login", but the source is
     * register_login_headline_font.
     */
    public Typeface getRegisterHeadlineFont() {
        String font = this.registerLoginHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from register_login_text_font.
     */
    public Typeface getRegisterTextFont() {
        String font = this.registerLoginTextFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from register_login_button_font; null if that asset is missing.
     */
    public Typeface getRegisterButtonFont() {
        String font = this.registerLoginButtonFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from old_version_text_font.
     */
    public Typeface getOldVersionTextFont() {
        String font = this.oldVersionTextFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads myDownloadsDescriptionFont, which is set from my_download_issue_description_font.
     */
    public Typeface getMyDownloadsDescriptionFont() {
        String font = this.myDownloadsDescriptionFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from old_version_button_font; the result is independent of getOldVersionTextFont.
     */
    public Typeface getOldVersionButtonFont() {
        String font = this.oldVersionButtonFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from regio_font, distinct from the regio_spinner_font used by getRegioSpinnerFont.
     */
    public Typeface getRegioFont() {
        String font = this.regioFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from timeline_date_font.
     */
    public Typeface getTimelineDateFont() {
        String font = this.timelineDateFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from timeline_headline_font.
     */
    public Typeface getTimelineHeadlineFont() {
        String font = this.timelineHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }


    /**
     * Path from my_download_head_headline_font.
     */
    public Typeface getMyDownloadsHeadHeadlineFont() {
        String font = this.myDownloadsHeadHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from my_download_issue_overline_font.
     */
    public Typeface getMyDownloadsIssueOverlineFont() {
        String font = this.myDownloadsIssueOverlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from my_download_issue_headline_font.
     */
    public Typeface getMyDownloadsIssueHeadlineFont() {
        String font = this.myDownloadsIssueHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from my_download_issue_edition_font.
     */
    public Typeface getMyDownloadsIssueEditionFont() {
        String font = this.myDownloadsIssueEditionFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from my_download_issue_checkbox_font.
     */
    public Typeface getMyDownloadsIssueCheckboxFont() {
        String font = this.myDownloadsIssueCheckboxFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from kiosk_detail_spinner_overline_font.
     */
    public Typeface getKioskDetailSpinnerOverlineFont() {
        String font = this.kioskDetailSpinnerOverlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from kiosk_detail_spinner_text_font.
     */
    public Typeface getKioskDetailSpinnerTextFont() {
        String font = this.kioskDetailSpinnerTextFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from kiosk_detail_button_text_font.
     */
    public Typeface getKioskDetailButtonTextFont() {
        String font = this.kioskDetailButtonTextFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from regio_spinner_font.
     */
    public Typeface getRegioSpinnerFont() {
        String font = this.regioSpinnerFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads kioskMyDownloadsFont, which is set from kiosk_my_downloads_button_font.
     */
    public Typeface getKioskMyDownloadsFont() {
        String font = this.kioskMyDownloadsFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from feedback_teaser_font.
     */
    public Typeface getFeedbackTeaserFont() {
        String font = this.feedbackTeaserFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from feedback_input_label_font.
     */
    public Typeface getFeedbackInputLabelFont() {
        String font = this.feedbackInputLabelFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from feedback_disclaimer_font.
     */
    public Typeface getFeedbackDisclaimerFont() {
        String font = this.feedbackDisclaimerFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from rating_positive_font; a separate path from the negative variant.
     */
    public Typeface getRatingPositiveFont() {
        String font = this.ratingPositiveFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from rating_negative_font.
     */
    public Typeface getRatingNegativeFont() {
        String font = this.ratingNegativeFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads ratingHelpFont, which is loaded from rating_need_help_font.
     */
    public Typeface getRatingHelpFont() {
        String font = this.ratingHelpFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from rating_teaser_font.
     */
    public Typeface getRatingTeaserFont() {
        String font = this.ratingTeaserFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from rating_headline_font.
     */
    public Typeface getRatingHeadlineFont() {
        String font = this.ratingHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from premium_abo_button_font; separate from the plain premium button path.
     */
    public Typeface getPremiumAboButtonFont() {
        String font = this.premiumAboButtonFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    public Typeface getPremiumAboTextFont() {
        String font = this.premiumAboTextFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from premium_abo_headline_font.
     */
    public Typeface getPremiumAboHeadlineFont() {
        String font = this.premiumAboHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from premium_button_font.
     */
    public Typeface getPremiumButtonFont() {
        String font = this.premiumButtonFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    public Typeface getPremiumTextFont() {
        String font = this.premiumTextFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from premium_headline_font.
     */
    public Typeface getPremiumHeadlineFont() {
        String font = this.premiumHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from kiosk_issue_headline_font.
     */
    public Typeface getKioskIssueHeadlineFont() {
        String font = this.kioskIssueHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from kiosk_issue_overline_font.
     */
    public Typeface getKioskIssueOverlineFont() {
        String font = this.kioskIssueOverlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads galleryImageUnderlineHeadline, which is set from
     * gallery_image_underline_headline_font.
     */
    public Typeface getGalleryImageHeadlineFont() {
        String font = this.galleryImageUnderlineHeadline;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads galleryImageUnderlineMaintext, which is set from
     * gallery_image_underline_maintext_font.
     */
    public Typeface getGalleryImageMaintextFont() {
        String font = this.galleryImageUnderlineMaintext;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from info_box_headline.
     */
    public Typeface getInfoBoxHeadlineFont() {
        String font = this.infoBoxHeadline;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }


    /**
     * Path from info_box_overline.
     */
    public Typeface getInfoBoxOverlineFont() {
        String font = this.infoBoxOverline;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from info_box_teaser.
     */
    public Typeface getInfoBoxTeaserFont() {
        String font = this.infoBoxTeaser;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads infoBoxMainText, which is set from info_box_maintext.
     */
    public Typeface getInfoBoxMainTextFont() {
        String font = this.infoBoxMainText;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }


    /**
     * Reads slotMediaHeadline, which is set from media_headline.
     */
    public Typeface getMediaHeadlineFont() {
        String font = this.slotMediaHeadline;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads slotMediaBuItalic, which is set from media_sub_italic.
     */
    public Typeface getMediaBuItalicFont() {
        String font = this.slotMediaBuItalic;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads slotMediaBu, which is set from media_sub.
     */
    public Typeface getMediaBuFont() {
        String font = this.slotMediaBu;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from detail_article_date_font.
     */
    public Typeface getDetailArticleDateFont() {
        String font = this.detailArticleDateText;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from slot_button_font.
     */
    public Typeface getSlotButtonFont() {
        String font = this.slotButtonText;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads slotSeperatorManualText, which is loaded from separator_manual_font; the getter name
     * spells "Separator" differently from the field.
     */
    public Typeface getSlotSeparatorManualFont() {
        String font = this.slotSeperatorManualText;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads detailArticleArticleText, which is set from detail_article_article_font.
     */
    public Typeface getDetailArticleTextFont() {
        String font = this.detailArticleArticleText;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads detailArticleHeadlinetext, which is set from detail_article_headline_font.
     */
    public Typeface getDetailArticleHeadlineFont() {

        String font = this.detailArticleHeadlinetext;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from detail_article_overline_font.
     */
    public Typeface getDetailArticleOverlineFont() {
        String font = this.detailArticleOverlineText;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Loads the path from detail_article_author_font, or returns null on failure.
     */
    public Typeface getDetailArticleAuthorFont() {
        String font = this.detailArticleAuthorText;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from detail_article_teaser_font.
     */
    public Typeface getDetailArticleTeaserFont() {
        String font = this.detailArticleTeaserText;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads ressortSeparatorText, which is set from ressort_separator_headline_font.
     */
    public Typeface getRessortSeparatorHeadlineFont() {
        String font = this.ressortSeparatorText;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }


    /**
     * Path from small_teaser_overline_font.
     */
    public Typeface getSmallTeaserOverlineFont() {
        String font = this.smallTeaserOverline;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from small_teaser_headline_font.
     */
    public Typeface getSmallTeaserHeadlineFont() {
        String font = this.smallTeaserHeadline;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads smallTeaserAuthor, which is set from small_teaser_author_date_font, so this date
     * typeface is the same path as the teaser author.
     */
    public Typeface getSmallTeaserDateFont() {
        String font = this.smallTeaserAuthor;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads smallTeaserArticleText, which is set from small_teaser_article_font.
     */
    public Typeface getSmallTeaserTeaserFont() {
        String font = this.smallTeaserArticleText;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from big_teaser_overline_font.
     */
    public Typeface getBigTeaserOverlineFont() {
        String font = this.bigTeaserOverline;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from big_teaser_headline_font.
     */
    public Typeface getBigTeaserHeadlineFont() {
        String font = this.bigTeaserHeadline;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads bigTeaserAuthor, which is set from big_teaser_author_date_font.
     */
    public Typeface getBigTeaserAuthorDateFont() {
        String font = this.bigTeaserAuthor;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads bigTeaserArticleText, which is set from big_teaser_article_font.
     */
    public Typeface getBigTeaserArticleFont() {
        String font = this.bigTeaserArticleText;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from weather_overline_font.
     */
    public Typeface getWeatherOverlineFont() {
        String font = this.weatherOverlineFont;
        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from toolbar_headline_font.
     */
    public Typeface getToolbarHeadlineFont() {
        String font = this.toolbarHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from weather_value_font.
     */
    public Typeface getWeatherValueFont() {
        String font = this.weatherValueFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads searchViewHintFont, which is set from search_view_hint_font.
     */
    public Typeface getSearchHintFont() {

        String font = this.searchViewHintFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from menu_item_font; the selected state has its own path in getMenuItemSelectedFont.
     */
    public Typeface getMenuItemFont() {

        String font = this.menuItemFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from menu_item_selected_font.
     */
    public Typeface getMenuItemSelectedFont() {

        String font = this.menuItemSelectedFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads dateToolbar, which is set from toolbar_date_font.
     */
    public Typeface getToolbarDateFont() {

        String font = this.dateToolbar;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Ends the shared manager. The next getInstance(Context) builds a fresh one from a new
     * context, while the no-argument getInstance throws until that happens.
     */
    public void destroy() {
        // Drops this instance's asset manager. A reference to this object still held elsewhere
        // keeps its path strings but has no assets to load from.
        this.assets = null;
        // Clears the singleton slot so initialize will create a new instance instead of returning
        // this one.
        FontManager.instance = null;
    }

    /**
     * Reads dateEPaperNote, which is set from e_paper_note_date_font.
     */
    public Typeface getEPaperNotificationDateFont() {
        String font = this.dateEPaperNote;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Reads overlineEPaperNote, which is set from e_paper_note_overline_font.
     */
    public Typeface getEPaperOverlineFont() {
        String font = this.overlineEPaperNote;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from feedback_overline_font.
     */
    public Typeface getFeedbackOverlineFont() {
        String font = this.feedbackOverlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from settings_headline_font.
     */
    public Typeface getSettingsHeadlineFont() {
        String font = this.settingsHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from settings_text_font.
     */
    public Typeface getSettingsTextFont() {
        String font = this.settingsTextFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from settings_button_text_font.
     */
    public Typeface getSettingsButtonTextFont() {
        String font = this.settingsButtonTextFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from settings_main_headline_font; separate from settingsHeadlineFont.
     */
    public Typeface getSettingsMainHeadlineFont() {
        String font = this.settingsMainHeadlineFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }

    /**
     * Path from settings_checkbox_font; like every getter here, it returns null if the asset
     * cannot be loaded.
     */
    public Typeface getSettingsCheckboxFont() {
        String font = this.settingsCheckboxFont;

        Typeface type = null;

        try {
            type = Typeface.createFromAsset(this.assets, font);
        } catch (RuntimeException e) {

        }

        return type;
    }
}
