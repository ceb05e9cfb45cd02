/*
 * Turns a server response into a flat list of rows and drives a RecyclerView with one view holder
 * per row. setData calls buildRowsToShow, which keeps each top-level child as its own row unless
 * its layout and type match a listed container type; in that case the child's children become rows
 * instead. getItemViewType reads each row's own view type, switching image slots that hold a
 * YouTube child to a full-width video type, and onCreateViewHolder maps those numbers to holders
 * with phone or tablet layouts. onBindViewHolder fills each holder and checks neighbouring rows'
 * types to tell teaser and timeline holders whether a matching row comes before or after them. One
 * extra position past the last row always exists and renders as an empty holder.
 */
package elnevo.interred.de.apppublishing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import elnevo.interred.de.apppublishing.Constants;
import elnevo.interred.de.apppublishing.R;
import elnevo.interred.de.apppublishing.data.DataObjectMetaRefactored;
import elnevo.interred.de.apppublishing.data.DataObjectRefactored;
import elnevo.interred.de.apppublishing.data.ResponseObject;
import elnevo.interred.de.apppublishing.viewholder.AdRectAngleViewHolder;
import elnevo.interred.de.apppublishing.viewholder.AdViewHolder;
import elnevo.interred.de.apppublishing.viewholder.ArticleViewHolder;
import elnevo.interred.de.apppublishing.viewholder.AutoFillShareBarViewHolder;
import elnevo.interred.de.apppublishing.viewholder.BaseViewHolder;
import elnevo.interred.de.apppublishing.viewholder.BigTeaserImageLeftViewHolder;
import elnevo.interred.de.apppublishing.viewholder.BigTeaserImageViewHolder;
import elnevo.interred.de.apppublishing.viewholder.BigTeaserViewHolder;
import elnevo.interred.de.apppublishing.viewholder.ButtonViewHolder;
import elnevo.interred.de.apppublishing.viewholder.CreditsTeaserViewHolder;
import elnevo.interred.de.apppublishing.viewholder.DateViewHolder;
import elnevo.interred.de.apppublishing.viewholder.DetailArticleImage;
import elnevo.interred.de.apppublishing.viewholder.DetailYoutubeViewHolder;
import elnevo.interred.de.apppublishing.viewholder.EPaperViewHolder;
import elnevo.interred.de.apppublishing.viewholder.FeedbackViewHolder;
import elnevo.interred.de.apppublishing.viewholder.FullWidthYoutubeVideoViewHolder;
import elnevo.interred.de.apppublishing.viewholder.GalleryViewHolder;
import elnevo.interred.de.apppublishing.viewholder.HeadViewHolder;
import elnevo.interred.de.apppublishing.viewholder.HeadlineViewHolder;
import elnevo.interred.de.apppublishing.viewholder.InfoBoxViewHolder;
import elnevo.interred.de.apppublishing.viewholder.KioskViewHolder;
import elnevo.interred.de.apppublishing.viewholder.LocationViewHolder;
import elnevo.interred.de.apppublishing.viewholder.MainTextViewHolder;
import elnevo.interred.de.apppublishing.viewholder.OverlineViewHolder;
import elnevo.interred.de.apppublishing.viewholder.ParallaxScrollingImageViewHolder;
import elnevo.interred.de.apppublishing.viewholder.RessortSeparatorViewHolder;
import elnevo.interred.de.apppublishing.viewholder.SeparatorAutomaticRelatedContent;
import elnevo.interred.de.apppublishing.viewholder.SeparatorAutomaticViewHolder;
import elnevo.interred.de.apppublishing.viewholder.SeparatorManualRelatedContent;
import elnevo.interred.de.apppublishing.viewholder.SeparatorManualViewHolder;
import elnevo.interred.de.apppublishing.viewholder.ShareBarViewHolder;
import elnevo.interred.de.apppublishing.viewholder.SliderViewHolder;
import elnevo.interred.de.apppublishing.viewholder.SmallTeaserImageLeftViewHolder;
import elnevo.interred.de.apppublishing.viewholder.SmallTeaserImageRightViewHolder;
import elnevo.interred.de.apppublishing.viewholder.TeaserGroupImageLeftViewHolder;
import elnevo.interred.de.apppublishing.viewholder.TeaserGroupViewHolder;
import elnevo.interred.de.apppublishing.viewholder.TimelineViewHolder;
import elnevo.interred.de.apppublishing.viewholder.TwitterViewHolder;
import elnevo.interred.de.apppublishing.viewholder.VimeoVideoViewHolder;
import elnevo.interred.de.apppublishing.viewholder.YoutubeVideoViewHolder;
import elnevo.interred.de.apppublishing.viewholder.adapters.util.ListContentRow;

import java.util.ArrayList;

public class ListContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fallback holder for view types without a case, including the -1 that getItemViewType returns
     * for the extra trailing position. It extends RecyclerView.ViewHolder directly, so it is not a
     * BaseViewHolder, and onBindViewHolder never asks it to fill content.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder{

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One entry per adapter position; in the shown code every row wraps exactly one data object.
     * The list starts empty and setData replaces it as a whole.
     */
    private ArrayList<ListContentRow> rowsToShow;
    /**
     * Passed only to the constructors of the slider and gallery holders.
     */
    private FragmentManager childFragmentManager;
    /**
     * Chooses the tablet or smartphone variant of most layouts in onCreateViewHolder; some types
     * use a single layout on both.
     */
    private boolean isTablet;


    /**
     * Because the list starts empty, getItemCount already returns 1 before setData, so the
     * trailing empty holder appears on its own.
     */
    public ListContentAdapter(FragmentManager childFragmentManager,boolean isTablet){

        this.childFragmentManager = childFragmentManager;
        this.isTablet = isTablet;
        this.rowsToShow = new ArrayList<>();
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every holder inflates its layout with attachToRoot false, because the RecyclerView
        // attaches item views itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;


        // viewType comes from getItemViewType. Numbers that share a case also share a holder and
        // layout; for example, 13 and 47 both build a TeaserGroupViewHolder.
        switch(viewType){
            case 14:{
                viewHolder = new ArticleViewHolder(inflater.inflate((isTablet ? R.layout.article_tablet : R.layout.article_smartphone),parent,false));
                break;
            }

            // Unlike most types, the slider uses one layout for phones and tablets, and it also
            // receives the fragment manager.
            case 3:{
                viewHolder = new SliderViewHolder(inflater.inflate(R.layout.slot_element_slider,parent,false),childFragmentManager);
                break;
          }

          case 26:{
                viewHolder = new HeadlineViewHolder(inflater.inflate((isTablet ? R.layout.headline_view_tablet : R.layout.headline_view),parent,false));
                break;
          }

          case 25:{
                viewHolder = new OverlineViewHolder(inflater.inflate((isTablet ? R.layout.overline_view_tablet : R.layout.overline_view),parent,false));
                break;
          }

          case 50:{
                viewHolder = new TeaserGroupImageLeftViewHolder(inflater.inflate(isTablet ? R.layout.small_teaser_tablet_image_left : R.layout.small_teaser_smartphone_image_left,parent,false));
                break;
          }

          case 24:{
                viewHolder = new MainTextViewHolder(inflater.inflate((isTablet ? R.layout.main_text_detail_article_tablet : R.layout.main_text_detail_article),parent,false));
                break;
          }

          // onBindViewHolder also treats 13 and 47 as one group when it decides on the bottom
          // separator.
          case 13:
          case 47:{
                viewHolder = new TeaserGroupViewHolder(inflater.inflate((isTablet ? R.layout.small_teaser_tablet : R.layout.small_teaser_smartphone),parent,false));
                break;
          }

          case 17:{
                viewHolder = new ButtonViewHolder(inflater.inflate((isTablet ? R.layout.slot_button_tablet : R.layout.slot_button),parent,false));
                break;
          }

          case 43:{
                viewHolder = new KioskViewHolder(inflater.inflate((isTablet ? R.layout.kiosk_viewholder_tablet : R.layout.kiosk_viewholder_smartphone),parent,false));
                break;
          }

          case 42:{
                viewHolder = new LocationViewHolder(inflater.inflate((isTablet ? R.layout.slot_location_marker_tablet : R.layout.slot_location_marker),parent,false));
                break;
          }

          case 35:{
                viewHolder = new DetailArticleImage(inflater.inflate((isTablet ? R.layout.slot_detail_image_tablet : R.layout.slot_detail_image),parent,false));
                break;
          }

          case 34:{
                viewHolder = new DateViewHolder(inflater.inflate((isTablet ? R.layout.date_view_holder_tablet : R.layout.date_view_holder),parent,false));
                break;
          }

          case 37:{
                viewHolder = new DetailYoutubeViewHolder(inflater.inflate((isTablet ? R.layout.slot_detail_youtube_tablet : R.layout.slot_detail_youtube),parent,false));
                break;
          }

          case 36:{
                viewHolder = new VimeoVideoViewHolder(inflater.inflate((isTablet ? R.layout.vimeo_video_view_tablet : R.layout.vimeo_video_view),parent,false));
                break;
          }


          // Ads use one layout regardless of isTablet.
          case 7:{
              viewHolder = new AdViewHolder(inflater.inflate(R.layout.dfp_ad_layout,parent,false));
              break;
          }

          case 8:
          case 48:{
            viewHolder = new RessortSeparatorViewHolder(inflater.inflate(R.layout.ressort_separator,parent,false));
            break;
          }

          case 9: {
              viewHolder = new ParallaxScrollingImageViewHolder(inflater.inflate((isTablet ? R.layout.parallax_scrolling_image_tablet : R.layout.parallax_scrolling_image),parent,false));
              break;
          }

          case 10:{
              viewHolder = new ShareBarViewHolder(inflater.inflate((isTablet ? R.layout.share_bar_layout_tablet  : R.layout.share_bar_layout),parent,false));
              break;
          }


          // Always inflates the smartphone share bar layout, even on tablets, unlike type 10.
          case 11:{
                viewHolder = new AutoFillShareBarViewHolder(inflater.inflate(R.layout.share_bar_layout,parent,false));
                break;
          }

          case 12:{
                viewHolder = new AdRectAngleViewHolder(inflater.inflate(R.layout.dfp_ad_layout_rectangle,parent,false));
                break;
          }
            
          // The ternary is negated here, so phones get big_teaser_with_image and tablets get
          // big_teaser_tablet.
          case 18:{
            viewHolder = new BigTeaserImageViewHolder(inflater.inflate(!isTablet ? R.layout.big_teaser_with_image : R.layout.big_teaser_tablet,parent,false));
            break;
          }

          case 1:{
            viewHolder = new EPaperViewHolder(inflater.inflate(R.layout.e_paper_note,parent,false));
            break;
          }

          case 2:{
            viewHolder = new FeedbackViewHolder(inflater.inflate(R.layout.slot_feedback,parent,false));
            break;
          }

          // On phones this shares big_teaser_with_image with types 4 and 18; only tablets get the
          // left-image layout.
          case 49:{
            viewHolder = new BigTeaserImageLeftViewHolder(inflater.inflate((isTablet ? R.layout.slot_teaser_large_image_left : R.layout.big_teaser_with_image),parent,false));
            break;
          }

          case 4:{
                viewHolder = new BigTeaserViewHolder(inflater.inflate(isTablet ? R.layout.big_teaser_tablet : R.layout.big_teaser_with_image,parent,false));
                break;
          }

          case 51:{
                viewHolder = new TimelineViewHolder(inflater.inflate((isTablet ? R.layout.slot_timeline_tablet : R.layout.slot_timeline),parent,false));
                break;
          }

          case 30:{
                viewHolder = new CreditsTeaserViewHolder(inflater.inflate((isTablet ? R.layout.credits_teaser_view_tablet : R.layout.credits_teaser_view),parent,false));
                break;
          }

          case 38:
          case 46:
                viewHolder = new TwitterViewHolder(inflater.inflate((isTablet ? R.layout.twitter_view_tablet : R.layout.twitter_view),parent,false));
                break;

          // onBindViewHolder groups 6 and 20 again: when either one follows the other, the bottom
          // separator is turned on.
          case 6:
          case 20:{
                viewHolder = new SmallTeaserImageRightViewHolder(inflater.inflate((!isTablet ? R.layout.related_content_automatic_view : R.layout.related_content_automatic_view_tablet),parent,false));
                break;
          }


          case 22:{
                viewHolder = new SmallTeaserImageLeftViewHolder(inflater.inflate((isTablet ? R.layout.related_content_manual_view_tablet : R.layout.related_content_manual_view),parent,false));
                break;
          }


          case 27:
          case 52:{
                viewHolder = new SeparatorAutomaticRelatedContent(inflater.inflate(R.layout.related_content_box_automtic,parent,false));
                break;
          }

          case 28:{
                viewHolder = new SeparatorManualRelatedContent(inflater.inflate(R.layout.related_content_box_manual,parent,false));
                break;
          }

          // Same holder and layout choice as type 9, with the ternary inverted. getItemViewType
          // turns a type 23 row into 53 when it has a YouTube child, so only rows without one
          // reach this case.
          case 23:{
                viewHolder = new ParallaxScrollingImageViewHolder(inflater.inflate((!isTablet ? R.layout.parallax_scrolling_image : R.layout.parallax_scrolling_image_tablet),parent,false));
                break;
          }

          case 39:{
                viewHolder = new InfoBoxViewHolder(inflater.inflate((isTablet ? R.layout.info_box_opinion_tablet : R.layout.info_box_opinion),parent,false));
                break;
          }

          case 31:{
                viewHolder = new SeparatorAutomaticViewHolder(inflater.inflate((isTablet ? R.layout.separator_automatic_view_tablet : R.layout.separator_automatic_view),parent,false));
                break;
          }

          case 32:{
                viewHolder = new SeparatorManualViewHolder(inflater.inflate((isTablet ? R.layout.separator_manual_view_tablet : R.layout.separator_manual_view),parent,false));
                break;
          }

            case 33:{
                viewHolder = new YoutubeVideoViewHolder(inflater.inflate(R.layout.youtube_view,parent,false));
                break;
            }


          case 44:{
                viewHolder = new GalleryViewHolder(inflater.inflate(R.layout.gallery_viewholder,parent,false),childFragmentManager);
                break;
          }

          case 0:{
                int layoutHeadEPaper = isTablet ? R.layout.e_paper_notification_tablet : R.layout.e_paper_notification_smartphone;
                viewHolder = new HeadViewHolder(inflater.inflate(layoutHeadEPaper,parent,false));
                break;
          }

          // Reached only through getItemViewType's override of type 23 rows.
          case 53:{
                viewHolder = new FullWidthYoutubeVideoViewHolder(inflater.inflate(R.layout.full_width_youtube_video_viewholder,parent,false));
                break;
          }
            // Unknown numbers and the -1 of the trailing position end up here. Every case assigns
            // a holder, so the method never returns the initial null.
            default:
                viewHolder = new EmptyViewHolder(inflater.inflate(R.layout.empty,parent,false));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {



        // The holder receives the list of data objects held by the row at this position. The
        // trailing position's EmptyViewHolder fails this check, so get(position) is never called
        // past the end of rowsToShow.
        if(holder instanceof BaseViewHolder){
            ((BaseViewHolder)holder).fillWithContent(rowsToShow.get(position).getDataToShow());
        }



        // Only a main text holder at the very top of the list receives this call.
        if(position == 0 && holder instanceof MainTextViewHolder){
            ((MainTextViewHolder)holder).addShittyPaddingTop();
        }


        // Runs only when a real row follows, so position + 1 indexes rowsToShow; the last real row
        // skips all of these calls. Example: rows of types [13, 47, 17] give the first holder a
        // separator (47 follows) and the second none (17 follows).
        if(rowsToShow.size() > position + 1) {
            if (holder instanceof TeaserGroupViewHolder) {
                if (getItemViewType(position + 1) == 13 || getItemViewType(position + 1) == 47) {
                    ((TeaserGroupViewHolder) holder).enableBottomSeparator(true);
                } else {
                    ((TeaserGroupViewHolder) holder).enableBottomSeparator(false);
                }
            } else if (holder instanceof SmallTeaserImageRightViewHolder) {
                // Types 6 and 20 count as the same kind here, matching the shared case in
                // onCreateViewHolder.
                if (getItemViewType(position + 1) == 20 || getItemViewType(position + 1) == 6) {
                    ((SmallTeaserImageRightViewHolder) holder).enableBottomSeparator(true);
                } else {
                    ((SmallTeaserImageRightViewHolder) holder).enableBottomSeparator(false);
                }
            } else if (holder instanceof SmallTeaserImageLeftViewHolder) {
                // Only type 22 counts, since it is the only case that builds this holder.
                if (getItemViewType(position + 1) == 22) {
                    ((SmallTeaserImageLeftViewHolder) holder).enableBottomSeparator(true);
                } else {
                    ((SmallTeaserImageLeftViewHolder) holder).enableBottomSeparator(false);
                }
            } else if (holder instanceof TeaserGroupImageLeftViewHolder) {
                // Likewise, type 50 is the only case that builds this holder.
                if (getItemViewType(position + 1) == 50) {
                    ((TeaserGroupImageLeftViewHolder) holder).enableBottomSeparator(true);
                } else {
                    ((TeaserGroupImageLeftViewHolder) holder).enableBottomSeparator(false);
                }
            } else if (holder instanceof TimelineViewHolder) {
                // Tells the timeline holder whether the next row is also a timeline (type 51).
                if (getItemViewType(position + 1) == 51) {
                    ((TimelineViewHolder) holder).nextElementIsTimeline(true);
                } else {
                    ((TimelineViewHolder) holder).nextElementIsTimeline(false);
                }
            }
        }

        // Kept apart from the block above so the last real row still gets its previous-neighbour
        // answer. Position 0 has no predecessor and skips the call.
        if(position - 1 >= 0 && holder instanceof TimelineViewHolder){
            if(getItemViewType(position -1) == 51){
                ((TimelineViewHolder) holder).previousElementIsTimeline(true);
            }else{
                ((TimelineViewHolder) holder).previousElementIsTimeline(false);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Adds one position beyond the rows. With 3 rows this returns 4, and position 3 maps to
        // type -1 and the empty holder.
        return rowsToShow != null ? rowsToShow.size() + 1 : 0;
    }

    /**
     * Rebuilds every row from scratch and reports a full change instead of item-level updates.
     * rootObject must not be null, because buildRowsToShow dereferences it at once.
     */
    public void setData(ResponseObject rootObject){
        rowsToShow = buildRowsToShow(rootObject);
        notifyDataSetChanged();
    }

    /**
     * Flattens at most one level. A top-level child whose meta matches a listed container type
     * adds one row per child; any other child adds one row of its own. Example: children [A, B, C]
     * where only B matches and B has children [B1, B2] give rows A, B1, B2, C, and B itself gets
     * no row.
     */
    private ArrayList<ListContentRow> buildRowsToShow(ResponseObject rootObject){
        ArrayList<ListContentRow> rows = new ArrayList<>();

        // A missing data object or children list gives an empty row list, which leaves only the
        // trailing empty position.
        if(rootObject.getDataObject() != null && rootObject.getDataObject().getChildren() != null) {

            ArrayList<DataObjectRefactored> toAnalyze = new ArrayList<>(rootObject.getDataObject().getChildren());

            for (int i = 0; i < toAnalyze.size(); i++) {
                DataObjectRefactored firstLevel = toAnalyze.get(i);

                // Matched children are expanded by the overload below. That overload does not
                // check the grandchildren, so nesting stops at one level.
                if (shouldAddChildren(firstLevel)){
                    rows.addAll(buildRowsToShow(firstLevel));
                }else {
                    ArrayList<DataObjectRefactored> rowItems = new ArrayList<>();
                    rowItems.add(firstLevel);
                    rows.add(new ListContentRow(rowItems));
                }
            }
        }

        return rows;
    }

    /**
     * Builds the key "layout" or "layout_type" from the meta and compares it with each
     * Constants.listTypes entry whose index is in typeToShow. A null meta means no expansion.
     */
    private boolean shouldAddChildren(DataObjectRefactored dataObject){

        // These are indexes into Constants.listTypes, not view-type numbers; adding an index
        // widens which containers get expanded.
        int[] typeToShow = {14};

        boolean should = false;

        DataObjectMetaRefactored meta = dataObject.getMeta();

        if(meta != null){
            String type = meta.getLayout();
            String subType = meta.getType();


            // Example: layout "A" with type "B" gives "A_B", and with a null type the key stays
            // "A". A null layout with type "B" concatenates to "null_B"; with both null the key is
            // null and matches nothing.
            if(subType != null){
                type += "_" + subType;
            }

            // The loop stops at the first match. equals is called on the constant, so a null key
            // simply compares false.
            for(int i = 0; !should && i < typeToShow.length; i++){
                should = Constants.listTypes[typeToShow[i]].equals(type);
            }
        }

        return should;
    }


    /**
     * Every direct child becomes its own single-item row, in order, with no further checks.
     * getChildren() must be non-null, because copying a null collection into an ArrayList throws
     * NullPointerException.
     */
    private ArrayList<ListContentRow> buildRowsToShow(DataObjectRefactored dataObject){

        ArrayList<ListContentRow> rows = new ArrayList<>();

        ArrayList<DataObjectRefactored> toAnalyze = new ArrayList<>(dataObject.getChildren());

        for(int i = 0; i < toAnalyze.size(); i++){
            DataObjectRefactored currentObject = toAnalyze.get(i);

            ArrayList<DataObjectRefactored> rowItems = new ArrayList<>();
            rowItems.add(currentObject);
            rows.add(new ListContentRow(rowItems));
        }

        return rows;
    }

    /**
     * Linear search of Constants.SLOTS_OCCURING_TWO_IN_ONE_LINE that stops at the first entry
     * equal to type; a null type yields false.
     */
    private boolean isTwoElementsPerLine(String type){

        String[] twoInOne = Constants.SLOTS_OCCURING_TWO_IN_ONE_LINE;
        boolean is = false;


        for(int i = 0; !is && i < twoInOne.length; i++){
            is = twoInOne[i].equals(type);
        }


        return is;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions at or beyond the row count return -1, which has no case in onCreateViewHolder.
        // In practice this is only the extra position that getItemCount adds.
        if(position >= rowsToShow.size()){
            return -1;
        }

        int itemViewType = rowsToShow.get(position).getTypeOfViewHolder();

        // Image slots containing a YouTube child are shown as a full width video
        if(itemViewType == 23){
            ArrayList<DataObjectRefactored> dataObjects = rowsToShow.get(position).getDataToShow();

            // Only the row's first data object is inspected. Its getChildren() must be non-null
            // for the loop, and an empty children list keeps type 23.
            if(dataObjects.size() > 0) {
                for (DataObjectRefactored userDefinedData : dataObjects.get(0).getChildren()) {
                    if (userDefinedData != null && userDefinedData.getMeta() != null) {
                        // A meta whose type is null does not match.
                        if ("youtube".equals(userDefinedData.getMeta().getType())) {
                            // The loop stops at the first YouTube child; later children are not
                            // examined.
                            itemViewType = 53;
                            break;
                        }
                    }
                }
            }
        }

        return itemViewType;
    }
}
