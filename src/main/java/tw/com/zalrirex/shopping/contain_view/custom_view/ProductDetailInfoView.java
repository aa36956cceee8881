/*
 * Shows a product's size detail as a vertical list of title, image, text and divider rows, with a
 * rounded confirm button pinned below the list. The constructor builds the list and then the
 * button, because the button is positioned relative to the list's id. Call setData before
 * refreshDetailList. setData attaches a fresh adapter bound to the product. refreshDetailList then
 * turns the product's size info into a flat list of row descriptors and hands it to that adapter.
 * The adapter maps each descriptor's enum value to a view type and binds rows by holder class,
 * using the following row's type to pick bottom margins.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.Request;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ImagePath;
import tw.com.zalrirex.shopping.api.model.ProductDetailViewType;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.enum_package.DetailImageMode;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AppUtils;
import config.DisplayConfig;

/**
 * Children are created once in the constructor. Only the adapter, layout manager and product are
 * replaced later, through setData.
 */
public class ProductDetailInfoView extends RelativeLayout {
    private ZalrirexRecyclerView recyclerView;

    /**
     * Null until setData runs, and refreshDetailList does nothing while it is null.
     */
    private ProductDetailAdapter adapter;
    private ZalrirexLinearLayoutManager layoutManager;

    /**
     * Set by setData and read by refreshDetailList to decide which image sections to build.
     */
    private ProductItem productItem;
    private ZalrirexTextView confirmTextView;

    public ProductDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Order matters: addConfirmButton reads recyclerView.getId() for its BELOW rule, so the list
     * must be added first.
     */
    private void initViews() {
        applyBackground();
        addRecyclerView();
        addConfirmButton();
    }

    /**
     * The button is the screen width minus a side margin on each side, rounded up. For example, a
     * 1080 px screen with a 48 px margin gives 984 px. It gets 7.5dp above and below, and is
     * centred horizontally under the list.
     */
    private void addConfirmButton() {
        confirmTextView = new ZalrirexTextView(getContext());
        confirmTextView.setId(View.generateViewId());
        confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        confirmTextView.setTextColor(AppUtils.getColor(R.color.white));
        confirmTextView.setGravity(Gravity.CENTER);
        confirmTextView.setText(AppUtils.getString(R.string.success));
        confirmTextView.setBackground(createButtonBackground());
        int width = AppUtils.ceilToInt(AppUtils.getScreenSize().width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2d));
        int height = AppUtils.getDimenPx(R.dimen.button_height);
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.setMargins(0, AppUtils.dpToPx(7.5f), 0, AppUtils.dpToPx(7.5f));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, recyclerView.getId());
        confirmTextView.setLayoutParams(layoutParams);
        addView(confirmTextView);
    }

    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * The corner radius equals the full button height. GradientDrawable clamps a radius larger
     * than half the height, so both ends render as full semicircles.
     */
    private GradientDrawable createButtonBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.getDimenPx(R.dimen.button_height));
        gradientDrawable.setColor(AppUtils.getColor(R.color.zalrirex_brown));
        return gradientDrawable;
    }

    private void addRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        // A generated id is needed so the confirm button can be placed BELOW this view.
        recyclerView.setId(View.generateViewId());
        // The list wraps its content up to three quarters of the content width value. For example,
        // a width of 400 gives a cap of 300.
        recyclerView.setMaxHeight(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100d * 75d));
        // WRAP_CONTENT lets the list grow with its rows until it reaches the max height set just
        // above; past that it scrolls.
        recyclerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(recyclerView);
    }

    /**
     * Rebuilds the whole row list on every call and replaces the adapter's list, so rows from an
     * earlier call never remain.
     */
    public void refreshDetailList() {
        if(adapter != null) {
            ArrayList<ProductDetailViewType> viewTypes = new ArrayList<>();

            // Fitting images take precedence. When present, only one section is built, titled with
            // the product's size guide title and with no arrow title.
            if(productItem.sizeInfo != null && productItem.sizeInfo.fittingImage != null && !productItem.sizeInfo.fittingImage.isEmpty()) {
                adapter.addImageSection(viewTypes, productItem.sizeInfo.fittingImage, DetailImageMode.IMAGE_FITTING, productItem.sizeGuideTitle, null);
                AppUtils.preloadImages(productItem.sizeInfo.fittingImage);
            } else if(productItem.sizeInfo != null) {
                adapter.addImageSection(viewTypes, productItem.sizeInfo.sizeImage, DetailImageMode.IMAGE_SIZE, AppUtils.getString(R.string.size_title), AppUtils.getString(R.string.view_size_info));
                adapter.addImageSection(viewTypes, productItem.sizeInfo.sizeMapImage, DetailImageMode.IMAGE_SIZE_MAP, AppUtils.getString(R.string.size_map_title), null);
                AppUtils.preloadImages(productItem.sizeInfo.sizeImage);
                AppUtils.preloadImages(productItem.sizeInfo.sizeMapImage);
            }
            // Called even when viewTypes is empty, so a product without size info clears the list.
            adapter.setViewTypes(viewTypes);
        }
    }

    /**
     * Safe to call at any time after construction, since the button already exists by then.
     */
    public void setConfirmOnClickListener(OnClickListener onClickListener) {
        confirmTextView.setOnClickListener(onClickListener);
    }

    /**
     * Each call builds a new adapter whose row list starts empty. Nothing is shown until
     * refreshDetailList supplies rows.
     */
    public void setData(ProductItem productItem) {
        try {
            this.productItem = productItem;

            adapter = new ProductDetailAdapter(productItem);
            layoutManager = new ZalrirexLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } catch (Exception ignored) {}
    }

    /**
     * Rows are ProductDetailViewType descriptors held in viewTypes. A row's view type is its
     * enum's getValue(), and onCreateViewHolder compares against those same values.
     */
    private class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * onBindViewHolder returns before binding anything when this is null.
         */
        private ProductItem productItem;
        private LayoutInflater inflater;
        private ArrayList<ProductDetailViewType> viewTypes;

        public ProductDetailAdapter(ProductItem productItem) {
            viewTypes = new ArrayList<>();
            this.productItem = productItem;
            inflater = LayoutInflater.from(getContext());
        }

        /**
         * For a non-empty path list, appends a TITLE_TEXT row, one row per path, then a LINE row.
         * A path of type 0 becomes an image row whose view type is the section mode. A type 1 path
         * becomes a CONTENT_TEXT row, and any other type adds nothing. For example, types [0, 1,
         * 0] in an IMAGE_SIZE section give TITLE_TEXT, IMAGE_SIZE, CONTENT_TEXT, IMAGE_SIZE, LINE.
         */
        private void addImageSection(ArrayList<ProductDetailViewType> viewTypes, ArrayList<ImagePath> imagePaths, DetailImageMode imageTypeEnum, String title, String arrowTitle) {
            if(imagePaths != null && imagePaths.size() > 0) {
                viewTypes.add(createDetailViewType(DetailImageMode.TITLE_TEXT, true, null, title, imageTypeEnum, arrowTitle));
                for(int i = 0; i < imagePaths.size(); i++) {
                    switch (imagePaths.get(i).type) {
                        case 0:
                            viewTypes.add(createDetailViewType(imageTypeEnum, true, imagePaths.get(i), null, imageTypeEnum, null));
                            break;
                        case 1:
                            viewTypes.add(createDetailViewType(DetailImageMode.CONTENT_TEXT, true, imagePaths.get(i), null, imageTypeEnum, null));
                            break;
                    }
                }
                // Reaches createLineType through the outer view's adapter field. refreshDetailList
                // checked that field for null and calls this method on that same instance.
                viewTypes.add(adapter.createLineType(DetailImageMode.LINE, true));
            }
        }

        /**
         * Copies each argument straight onto a new descriptor. The section mode is stored as
         * imageTypeEnum even on title and text rows, so each row keeps the section it belongs to.
         */
        public ProductDetailViewType createDetailViewType(DetailImageMode productDetailViewTypeEnum, boolean visible, ImagePath imagePaths, String title, DetailImageMode imageTypeEnum, String arrowTitle) {
            ProductDetailViewType productDetailViewType = new ProductDetailViewType();
            productDetailViewType.productDetailViewTypeEnum = productDetailViewTypeEnum;
            productDetailViewType.visible = visible;
            productDetailViewType.imagePaths = imagePaths;
            productDetailViewType.title = title;
            productDetailViewType.imageTypeEnum = imageTypeEnum;
            productDetailViewType.arrowTitle = arrowTitle;
            return productDetailViewType;
        }

        /**
         * Keeps the caller's list rather than a copy, then redraws every row.
         */
        public void setViewTypes(ArrayList<ProductDetailViewType> viewTypes) {
            this.viewTypes = viewTypes;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return viewTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The returned int is matched in onCreateViewHolder against the same getValue()
            // values.
            return viewTypes.get(position).productDetailViewTypeEnum.getValue();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            try {
                if(productItem == null) return;

                if(holder instanceof MaterialViewHolder) {
                    ((MaterialViewHolder) holder).materialView.bindData(productItem.material, productItem.productDescription);
                    ((MaterialViewHolder) holder).materialView.setVisibility(VISIBLE);
                    LayoutParams materialLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The first row gets no top margin, and later rows get 10dp.
                    materialLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), position == 0 ? 0 : AppUtils.dpToPx(10), AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0);
                    ((MaterialViewHolder) holder).materialView.setLayoutParams(materialLayoutParams);
                }  else if(holder instanceof ImageViewHolder) {
                    // The image is drawn at content width minus both side margins, with height
                    // scaled by the path's aspect ratio and rounded up. For example, 1080 content
                    // width and 40 px margins give 1000 px. A 600×800 image then gets 1000 ×
                    // 800/600 = 1333.3, which rounds up to 1334 px.
                    ImagePath path = viewTypes.get(position).imagePaths;
                    // Scale the image to the content width, keeping its aspect ratio
                    int imageHeight = AppUtils.ceilToInt(((DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides) * 2)) * (path.height / (double) path.width)));
                    // A recycled holder may still have a request running for an earlier row.
                    // Clearing it stops that bitmap from landing in this row.
                    if (((ImageViewHolder) holder).imageTarget != null) {
                        Glide.with(getContext().getApplicationContext()).clear(((ImageViewHolder) holder).imageTarget);
                    }
                    ((ImageViewHolder) holder).imageTarget = Glide.with(getContext().getApplicationContext())
                            .asBitmap()
                            .load(AppUtils.toWebpUrl(path.path))
                            .format(AppUtils.hasEnoughMemory() ? DecodeFormat.PREFER_ARGB_8888 :  DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(!AppUtils.hasEnoughMemory())
                            .override(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides) * 2, imageHeight)
                            .into(new Target<Bitmap>() {
                                // Glide stores its request here through setRequest and reads it
                                // back through getRequest. The clear call above uses this to find
                                // and cancel the request.
                                private Request currentRequest;

                                // The override size set on the request gives Glide its dimensions,
                                // so this target does not report a size.
                                @Override
                                public void getSize(@NonNull SizeReadyCallback cb) {

                                }

                                @Override
                                public void removeCallback(@NonNull SizeReadyCallback cb) {

                                }

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onStop() {

                                }

                                @Override
                                public void onDestroy() {

                                }

                                // The bitmap goes straight into the holder's image view that was
                                // captured when this target was made.
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    ((ImageViewHolder) holder).imageView.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {

                                }

                                // No placeholder is configured on this request, so clearing
                                // empties the image view.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    ((ImageViewHolder) holder).imageView.setImageDrawable(placeholder);
                                }

                                @Override
                                public void setRequest(@Nullable Request request) {
                                    this.currentRequest = request;
                                }

                                @Override
                                public Request getRequest() {
                                    return this.currentRequest;
                                }
                            });
                    ((ImageViewHolder) holder).imageView.setVisibility(VISIBLE);
                    // Fixed pixel width and height match the override size. With FIT_XY, the
                    // decoded bitmap then fills the view without distortion.
                    LayoutParams imageLayoutParams = new LayoutParams(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides) * 2, imageHeight);
                    // A bottom gap of 20dp goes before a GO_TOP or LINE row, and 5dp before any
                    // other row. The last row also gets 20dp. For example, inside a section an
                    // image followed by another image gets 5dp, and the final image before the
                    // divider gets 20dp.
                    if(position != viewTypes.size() - 1 && (viewTypes.get(position + 1).productDetailViewTypeEnum == DetailImageMode.GO_TOP || viewTypes.get(position + 1).productDetailViewTypeEnum == DetailImageMode.LINE)) {
                        imageLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(20));
                    } else if(position != viewTypes.size() - 1 && viewTypes.get(position + 1).productDetailViewTypeEnum != DetailImageMode.LINE && viewTypes.get(position + 1).productDetailViewTypeEnum != DetailImageMode.GO_TOP) {
                        imageLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(5));
                    } else {
                        imageLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(20));
                    }
                    imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ((ImageViewHolder) holder).imageView.setLayoutParams(imageLayoutParams);
                } else if (holder instanceof NoteViewHolder) {
                    // Notes are filled only for visible rows. The margins below apply either way.
                    if(viewTypes.get(position).visible) {
                        ((NoteViewHolder) holder).noteListView.setNotes(AppUtils.getString(R.string.note_list_title), productItem.noteDesc, productItem.noteList);
                        ((NoteViewHolder) holder).noteListView.setVisibility(VISIBLE);
                    }
                    // The top margin is 10dp when the product has no material text, otherwise 1dp.
                    int topMargin = productItem.material == null || productItem.material.isEmpty() ? AppUtils.dpToPx(10) : AppUtils.dpToPx(1);
                    LayoutParams noteLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    noteLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), topMargin, AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(0));
                    ((NoteViewHolder) holder).noteListView.setLayoutParams(noteLayoutParams);
                } else if (holder instanceof TitleViewHolder) {
                    // A section title can be null, for instance a missing size guide title. The
                    // holder is then left as inflated or as last bound.
                    if(viewTypes.get(position).title == null) {
                        return;
                    }
                    ((TitleViewHolder) holder).arrowListView.setIconAndText(0, viewTypes.get(position).title);
                    ((TitleViewHolder) holder).arrowListView.setVisibility(VISIBLE);
                } else if (holder instanceof TextViewHolder) {
                    // A GO_TOP row is an empty 56dp strip.
                    if(viewTypes.get(position).productDetailViewTypeEnum == DetailImageMode.GO_TOP) {
                        ((TextViewHolder) holder).textView.setVisibility(VISIBLE);
                        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(56));
                        ((TextViewHolder) holder).textView.setLayoutParams(lp);
                    } else if(viewTypes.get(position).productDetailViewTypeEnum == DetailImageMode.LINE) {
                        ((TextViewHolder) holder).textView.setBackgroundColor(AppUtils.getColor(R.color.gray_super_light));
                        // A divider shows only when another row follows and that row is not also a
                        // LINE. Every section ends with a LINE, so the list's final divider is
                        // always hidden.
                        if(position != viewTypes.size() - 1 && viewTypes.get(position + 1).productDetailViewTypeEnum != DetailImageMode.LINE) {
                            ((TextViewHolder) holder).textView.setVisibility(VISIBLE);
                        } else {
                            ((TextViewHolder) holder).textView.setVisibility(GONE);
                        }
                        // The divider is a 1dp-high gray bar, inset by the side margins with 5dp
                        // above.
                        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
                        lp.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(5), AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0);
                        ((TextViewHolder) holder).textView.setLayoutParams(lp);
                    } else {
                        // CONTENT_TEXT rows take their text from the path entry of type 1 that
                        // created them.
                        ImagePath path = viewTypes.get(position).imagePaths;
                        ((TextViewHolder) holder).textView.setText(path.text);
                        ((TextViewHolder) holder).textView.setVisibility(VISIBLE);
                        // The text before a section's divider gets a 30dp bottom gap. Otherwise
                        // the layout params already on the view are left unchanged.
                        if(position != viewTypes.size() - 1 && viewTypes.get(position + 1).productDetailViewTypeEnum == DetailImageMode.LINE) {
                            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(30));
                            ((TextViewHolder) holder).textView.setLayoutParams(lp);
                        }
                    }
                }
            } catch (Exception ignored) {}
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The five image modes share one layout, and CONTENT_TEXT, GO_TOP and LINE share the
            // text layout. A new row type has to be added to one of these branches.
            if(viewType == DetailImageMode.MATERIAL.getValue()) {
                return new MaterialViewHolder(inflater.inflate(R.layout.layout_product_scroll_detail_material_list_design, parent, false));
            } else if(viewType == DetailImageMode.IMAGE_FEATHER.getValue() || viewType == DetailImageMode.IMAGE_FITTING.getValue() ||viewType == DetailImageMode.IMAGE_SIZE.getValue() || viewType == DetailImageMode.IMAGE_SIZE_MAP.getValue() || viewType == DetailImageMode.IMAGE_MODEL.getValue()) {
                return new ImageViewHolder(inflater.inflate(R.layout.layout_product_scroll_detail_size_image_list_design, parent, false));
            } else if(viewType == DetailImageMode.NOTE_LIST.getValue()) {
                return new NoteViewHolder(inflater.inflate(R.layout.layout_product_scroll_detail_note_list_design, parent, false));
            } else if(viewType == DetailImageMode.TITLE_TEXT.getValue()) {
                return new TitleViewHolder(inflater.inflate(R.layout.layout_product_scroll_detail_title_list_design, parent, false));
            } else if(viewType == DetailImageMode.CONTENT_TEXT.getValue() || viewType == DetailImageMode.GO_TOP.getValue() || viewType == DetailImageMode.LINE.getValue()){
                return new TextViewHolder(inflater.inflate(R.layout.layout_product_scroll_detail_text_list_design, parent, false));
            } else {
                return null;
            }
        }

        /**
         * Builds a row with only a type and visibility. It has no image, title or arrow title, so
         * it is bound only by the GO_TOP and LINE text branches.
         */
        public ProductDetailViewType createLineType(DetailImageMode productDetailViewTypeEnum, boolean visible) {
            ProductDetailViewType productDetailViewType = new ProductDetailViewType();
            productDetailViewType.productDetailViewTypeEnum = productDetailViewTypeEnum;
            productDetailViewType.visible = visible;
            return productDetailViewType;
        }

        /**
         * imageTarget holds the last Glide target loaded into this holder, so the next bind can
         * clear it.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder {
            private ZalrirexImageView imageView;
            private Target<Bitmap> imageTarget;

            public ImageViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.product_scroll_detail_image_view);
                // FIT_XY stretches the bitmap to the view bounds. Bind sets those bounds to the
                // image's own aspect ratio.
                this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // These params are temporary: onBindViewHolder replaces them with fixed-size ones
                // on every bind.
                LayoutParams imageLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(10), AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(10));
                imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.imageView.setLayoutParams(imageLayoutParams);
            }
        }

        public class MaterialViewHolder extends RecyclerView.ViewHolder {
            private MaterialView materialView;

            public MaterialViewHolder(View itemView) {
                super(itemView);
                this.materialView = itemView.findViewById(R.id.product_scroll_detail_material_view);
                LayoutParams materialLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // onBindViewHolder replaces these with params whose top margin depends on the
                // row's position.
                materialLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(10), AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0);
                materialView.setLayoutParams(materialLayoutParams);
            }
        }

        public class NoteViewHolder extends RecyclerView.ViewHolder {
            private NoteListView noteListView;

            public NoteViewHolder(View itemView) {
                super(itemView);
                this.noteListView = itemView.findViewById(R.id.product_scroll_detail_note_list_view);
                LayoutParams noteLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 1dp top margin is overwritten at bind, which uses 10dp when the product has
                // no material.
                noteLayoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(1), AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0);
                noteListView.setLayoutParams(noteLayoutParams);
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            private ZalrirexArrowListView arrowListView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                this.arrowListView = itemView.findViewById(R.id.product_scroll_detail_title_arrow_list_view);
                this.arrowListView.setTextSize(R.dimen.font_xs_large);
                this.arrowListView.layoutTextWithLeftMargin();
                this.arrowListView.hideArrowIcon();
                this.arrowListView.setArrowTextViewVisible(false);
                // Title rows are a fixed 50dp tall, inset 5dp on each side.
                LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
                titleLayoutParams.setMargins(AppUtils.dpToPx(5), AppUtils.dpToPx(1), AppUtils.dpToPx(5), 0);
                arrowListView.setLayoutParams(titleLayoutParams);
            }
        }

        public class TextViewHolder extends RecyclerView.ViewHolder {
            private ZalrirexTextView textView;

            public TextViewHolder(View itemView) {
                super(itemView);
                this.textView = itemView.findViewById(R.id.product_scroll_detail_text_text_view);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
                this.textView.setTextColor(AppUtils.getColor(R.color.black));
                // Adds no extra spacing and multiplies line height by 1.5.
                textView.setLineSpacing(0f, 1.5f);
                // LINE rows change this background to gray when bound.
                textView.setBackgroundColor(AppUtils.getColor(R.color.white));
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // These params, with a 5dp top gap, stay in place for text rows unless a bind
                // replaces them.
                lp.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(5), AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0);
                textView.setLayoutParams(lp);
            }
        }
    }
}
