/*
 * Shows a slide-in dialog, anchored to the bottom, that lists a product's details in a
 * RecyclerView above a rounded confirm button. The rows are either material and note content or
 * groups of size and fitting images. The constructor builds the whole view tree. setProduct then
 * creates an adapter bound to one ProductItem, and one of bindDetailList, bindFittingImages or
 * bindSizeImages replaces that adapter's row list. showSlideDialog sizes the window and shows it
 * only for a live Activity. The inner adapter maps each ProductDetailViewType row to one of five
 * holder kinds by its enum value and loads images with Glide at a size derived from the content
 * width.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.util.ArrayList;

import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ImagePath;
import tw.com.zalrirex.shopping.api.model.ProductDetailViewType;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.contain_view.custom_view.MaterialView;
import tw.com.zalrirex.shopping.contain_view.custom_view.NoteListView;
import tw.com.zalrirex.shopping.enum_package.DetailImageMode;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;
import app.util2.AppUtils;

/**
 * A Dialog whose rows come from a private adapter. Call setProduct before any bind method, because
 * each bind method does nothing while no adapter exists.
 */
public class ProductDetailDialog extends Dialog {

    private View rootView;
    private RelativeLayout bottomLayout;
    /**
     * Scratch layout params shared by the dialog and by every view holder of its adapter. Each use
     * assigns a new object before changing it and applies it to one view, so no view keeps params
     * that a later use changes.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ZalrirexRecyclerView recyclerView;
    private ZalrirexLinearLayoutManager layoutManager;
    /**
     * Recreated on every setProduct call and null until then, which is what the bind methods
     * check.
     */
    private ProductDetailAdapter adapter;
    /**
     * Kept for the bind methods, which read its sizeInfo and sizeGuideTitle.
     */
    private ProductItem product;
    private ZalrirexTextView confirmText;

    /**
     * Builds the full layout right away, so the view fields are set before any public method runs;
     * themeResId goes to Dialog unchanged.
     */
    public ProductDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.initialize();
    }

    private void initialize(){
        this.createLayout();
    }

    private void createLayout(){
        // Inflated with a null parent, so the attach flag has no effect and the root gets its
        // layout params only from setContentView.
        this.rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_product_detail_info, null,true);
        // A tap on the root that no child view consumes dismisses the dialog.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductDetailDialog.this.dismiss();
            }
        });

        this.bottomLayout = this.rootView.findViewById(R.id.product_detail_info_bottom_relative_layout);
        this.bottomLayout.setBackgroundColor(AppUtils.getColor(R.color.white));

        this.layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the white bottom block to the bottom of the root, matching the bottom gravity the
        // window gets in showSlideDialog.
        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.bottomLayout.setLayoutParams(layoutParams);

        this.recyclerView = this.rootView.findViewById(R.id.product_detail_info_recycler_view);
        // Caps the list at 75 percent of the configured content height. For example, a height of
        // 2000 gives 2000 / 100 * 75 = 1500 px.
        this.recyclerView.setMaxHeight(AppUtils.ceilToInt((double) DisplayConfig.contentWidths.height / 100 * 75));

        // Replaces the params from the inflated layout with full width and wrap content, so the
        // list height follows its rows up to the cap above.
        this.recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

        this.confirmText = this.rootView.findViewById(R.id.product_detail_info_confirm_text_view);
        this.confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_large));
        this.confirmText.setTextColor(AppUtils.getColor(R.color.white));
        this.confirmText.setGravity(Gravity.CENTER);
        this.confirmText.setText(AppUtils.getString(R.string.success));
        this.confirmText.setBackground(this.createButtonBackground());

        // Button width is the screen width minus the side margin on both sides, e.g. 1080 - 40 * 2
        // = 1000 px.
        int width = AppUtils.ceilToInt(AppUtils.getScreenSize().width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides)*2);
        int height = AppUtils.getDimenPx(R.dimen.button_height);
        this.layoutParams = new RelativeLayout.LayoutParams(width,height);
        // The 7.5 dp gaps above and below keep the button apart from the list and from the bottom
        // edge.
        this.layoutParams.setMargins(0, AppUtils.dpToPx(7.5f), 0, AppUtils.dpToPx(7.5f));
        this.layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Places the button directly under the list, so it moves down as the list grows until the
        // height cap is reached.
        this.layoutParams.addRule(RelativeLayout.BELOW, this.recyclerView.getId());
        this.confirmText.setLayoutParams(this.layoutParams);
        // Has the same effect as the root click: the dialog is dismissed.
        this.confirmText.setOnClickListener(new DismissClickListener());

        // Called last, after every child view has its params and listeners.
        this.setContentView(this.rootView);
    }

    private GradientDrawable createButtonBackground(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        // A radius equal to the full button height is more than half of it, so both short ends
        // draw fully rounded.
        gradientDrawable.setCornerRadius(AppUtils.getDimenPx(R.dimen.button_height));
        gradientDrawable.setColor(AppUtils.getColor(R.color.zalrirex_brown));
        return gradientDrawable;
    }

    /**
     * Each call builds a new adapter and layout manager for the given product, dropping any rows
     * bound before. An exception in the block is caught and ignored, so the dialog keeps whatever
     * was assigned before the failing step.
     */
    public void setProduct(ProductItem product){
        try {

            this.product = product;
            this.adapter = new ProductDetailAdapter(product);
            this.layoutManager = new ZalrirexLinearLayoutManager(this.getContext());

            this.recyclerView.setLayoutManager(this.layoutManager);
            this.recyclerView.setAdapter(this.adapter);
        } catch (Exception exception) {}
    }

    /**
     * Replaces the rows with three fixed entries: material, a separator line and the note list.
     * Whether that line shows depends on the row after it, which onBindViewHolder checks.
     */
    public void bindDetailList(){
        if (this.adapter!=null){
            ArrayList<ProductDetailViewType> list = new ArrayList<>();
            list.add(this.adapter.createSimpleViewType(DetailImageMode.MATERIAL,true));
            list.add(this.adapter.createSimpleViewType(DetailImageMode.LINE,true));
            list.add(this.adapter.createSimpleViewType(DetailImageMode.NOTE_LIST,true));
            this.adapter.setItems(list);
        }
    }

    /**
     * Replaces the rows with one titled group of fitting images. It needs a product whose sizeInfo
     * is present, and the list ends up empty when fittingImage is null or empty.
     */
    public void bindFittingImages(){
        if (this.adapter!=null){
            ArrayList<ProductDetailViewType> list = new ArrayList<>();
            this.adapter.addImageItems(list,this.product.sizeInfo.fittingImage,DetailImageMode.IMAGE_FITTING,this.product.sizeGuideTitle,null);
            this.adapter.setItems(list);
        }
    }

    /**
     * Replaces the rows with up to two groups, size images and then size-map images, each with its
     * own title row and trailing line. A group with no paths adds nothing, and only the size group
     * carries an arrow title.
     */
    public void bindSizeImages(){
        if (this.adapter!=null){
            ArrayList<ProductDetailViewType> list = new ArrayList<>();
            this.adapter.addImageItems(list,this.product.sizeInfo.sizeImage,DetailImageMode.IMAGE_SIZE,AppUtils.getString(R.string.size_title),AppUtils.getString(R.string.view_size_info));
            this.adapter.addImageItems(list,this.product.sizeInfo.sizeMapImage,DetailImageMode.IMAGE_SIZE_MAP,AppUtils.getString(R.string.size_map_title),null);
            this.adapter.setItems(list);
        }
    }

    /**
     * Shows nothing unless the context is an Activity that is not finishing; otherwise the call
     * returns silently without showing.
     */
    public void showSlideDialog(Context context){
        if (context!=null && context instanceof Activity && !((Activity)context).isFinishing()){
            Window window = this.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Bottom gravity, full height and the slide animation style make the dialog enter from
            // the bottom edge. The width follows the configured content width, rounded up.
            window.setGravity(Gravity.BOTTOM);
            attributes.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width);
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.windowAnimations = R.style.SlideDialogAnimation;
            // Attributes are written back before show, so the window opens with them.
            window.setAttributes(attributes);
            this.show();
        }
    }

    /**
     * Holds the row list for one product. Rows are plain ProductDetailViewType records, and the
     * product supplies the material, note and description data that the rows themselves don't
     * carry.
     */
    private class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts empty, so the list shows no rows until a bind method calls setItems.
         */
        private ArrayList<ProductDetailViewType> items = new ArrayList<>();
        private ProductItem product;
        private LayoutInflater inflater;

        public ProductDetailAdapter(ProductItem product){
            this.product = product;
            this.inflater = LayoutInflater.from(ProductDetailDialog.this.getContext());
        }

        /**
         * Appends a title row, one row per path and then a separator line, or nothing at all when
         * the paths are null or empty. Type 0 gives an image row of the given mode, type 1 a
         * CONTENT_TEXT row, and any other type is skipped. For types [0, 1, 0] this adds
         * TITLE_TEXT, image, CONTENT_TEXT, image and LINE, which is five rows.
         */
        private void addImageItems(ArrayList<ProductDetailViewType> target, ArrayList<ImagePath> imagePaths, DetailImageMode imageTypeEnum,String title,String arrowTitle){
            if (imagePaths!=null && imagePaths.size() > 0){
                // The title row also records its group's image mode and arrow title.
                target.add(this.createViewType(DetailImageMode.TITLE_TEXT,true,null,title,imageTypeEnum,arrowTitle));
                for (int i = 0,count = imagePaths.size(); i < count; i++) {
                    switch (imagePaths.get(i).type){
                        case 0:
                            //image
                            target.add(this.createViewType(imageTypeEnum,true,imagePaths.get(i),null,imageTypeEnum,null));
                            break;
                        case 1:
                            //text
                            target.add(this.createViewType(DetailImageMode.CONTENT_TEXT,true,imagePaths.get(i),null,imageTypeEnum,null));
                            break;
                    }
                }
                target.add(this.createSimpleViewType(DetailImageMode.LINE,true));
            }
        }

        public ProductDetailViewType createViewType(DetailImageMode productDetailViewTypeEnum, boolean visible, ImagePath imagePath, String title, DetailImageMode imageTypeEnum, String arrowTitle) {
            ProductDetailViewType productDetailViewType = new ProductDetailViewType();
            productDetailViewType.productDetailViewTypeEnum = productDetailViewTypeEnum;
            productDetailViewType.visible = visible;
            productDetailViewType.imagePaths = imagePath;
            productDetailViewType.title = title;
            productDetailViewType.imageTypeEnum = imageTypeEnum;
            productDetailViewType.arrowTitle = arrowTitle;
            return productDetailViewType;
        }

        /**
         * Sets only the kind and visibility; path, title, image mode and arrow title stay null.
         */
        public ProductDetailViewType createSimpleViewType(DetailImageMode productDetailViewTypeEnum, boolean visible){
            ProductDetailViewType productDetailViewType = new ProductDetailViewType();
            productDetailViewType.productDetailViewTypeEnum = productDetailViewTypeEnum;
            productDetailViewType.visible = visible;
            return productDetailViewType;
        }

        /**
         * Keeps the caller's list itself, not a copy, then has RecyclerView rebind every row.
         */
        public void setItems(ArrayList<ProductDetailViewType> items){
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The enum's integer value serves as the view type, so onCreateViewHolder has to
            // compare against the same getValue results.
            return this.items.get(position).productDetailViewTypeEnum.getValue();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Several modes share a holder: the five image modes use the image layout, and
            // CONTENT_TEXT, GO_TOP and LINE share the text layout. A value that isn't listed gets
            // no holder.
            if (viewType == DetailImageMode.MATERIAL.getValue()) {
                return new MaterialViewHolder(this.inflater.inflate(R.layout.layout_product_scroll_detail_material_list_design, parent, false));
            } else if (viewType == DetailImageMode.IMAGE_FEATHER.getValue() || viewType == DetailImageMode.IMAGE_FITTING.getValue() || viewType == DetailImageMode.IMAGE_SIZE.getValue() || viewType == DetailImageMode.IMAGE_SIZE_MAP.getValue()|| viewType == DetailImageMode.IMAGE_MODEL.getValue()) {
                return new ImageViewHolder(this.inflater.inflate(R.layout.layout_product_scroll_detail_size_image_list_design, parent, false));
            } else if (viewType == DetailImageMode.NOTE_LIST.getValue()) {
                return new NoteListViewHolder(this.inflater.inflate(R.layout.layout_product_scroll_detail_note_list_design, parent, false));
            } else if (viewType == DetailImageMode.TITLE_TEXT.getValue()) {
                return new TitleViewHolder(this.inflater.inflate(R.layout.layout_product_scroll_detail_title_list_design, parent, false));
            } else if (viewType == DetailImageMode.CONTENT_TEXT.getValue() || viewType == DetailImageMode.GO_TOP.getValue() || viewType == DetailImageMode.LINE.getValue()) {
                return new TextViewHolder(this.inflater.inflate(R.layout.layout_product_scroll_detail_text_list_design, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                // Without a product nothing is bound. Any exception below is caught, leaving the
                // holder as it was last configured.
                if (this.product==null) return;

                if (holder instanceof MaterialViewHolder) {
                    ((MaterialViewHolder)holder).materialView.bindData(this.product.material,this.product.productDescription);
                    ((MaterialViewHolder)holder).materialView.setVisibility(View.VISIBLE);
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The first row gets no top gap and later material rows get 10 dp, which
                    // replaces the margin set in the holder's constructor.
                    layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), (position==0)?0: AppUtils.dpToPx(10),AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0);
                    ((MaterialViewHolder)holder).materialView.setLayoutParams(layoutParams);
                } else if (holder instanceof ImageViewHolder) {
                    final ImagePath imagePath = this.items.get(position).imagePaths;
                    // Images fill the content width minus the side margins, and the height keeps
                    // the source aspect ratio. For example, an 800 x 1200 image in 1080 - 30 * 2 =
                    // 1020 px gets 1200 / 800 * 1020 = 1530 px.
                    final int resultWidth = DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides) * 2;
                    double multiply = ((double)imagePath.height / (double)imagePath.width) * resultWidth;
                    final int resultHeight = AppUtils.ceilToInt(multiply);
                    final ImageViewHolder imageViewHolder = ((ImageViewHolder)holder);
                    // A recycled holder may still have an older load pending; clearing it keeps
                    // that bitmap from landing in the reused view.
                    if (imageViewHolder.imageTarget != null) {
                        Glide.with(ProductDetailDialog.this.getContext().getApplicationContext()).clear(imageViewHolder.imageTarget);
                    }
                    // The application context keeps the load from being tied to the dialog's
                    // Activity. With enough memory it decodes ARGB_8888 and uses the memory cache;
                    // otherwise it decodes RGB_565 and skips that cache. override gives explicit
                    // dimensions, so Glide starts without asking the target for a size, and DATA
                    // keeps the fetched source on disk.
                    imageViewHolder.imageTarget = Glide.with(ProductDetailDialog.this.getContext().getApplicationContext()).asBitmap()
                            .load(AppUtils.toWebpUrl(imagePath.path))
                            .format(AppUtils.hasEnoughMemory()?DecodeFormat.PREFER_ARGB_8888:DecodeFormat.PREFER_RGB_565)
                            .skipMemoryCache(!AppUtils.hasEnoughMemory())
                            .override(resultWidth,resultHeight)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                            .into(new com.bumptech.glide.request.target.Target<Bitmap>() {
                                // Stored so Glide can find and clear this target's request, which
                                // the clear call above relies on.
                                private com.bumptech.glide.request.Request currentRequest;

                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    imageViewHolder.imageView.setImageBitmap(resource);
                                }

                                @Override
                                public void onStart() {}

                                @Override
                                public void onLoadFailed(Drawable drawable) {}

                                @Override
                                public void onStop() {}

                                @Override
                                public void onLoadStarted(Drawable drawable) {}

                                @Override
                                public com.bumptech.glide.request.Request getRequest() {
                                    return this.currentRequest;
                                }

                                @Override
                                public void onLoadCleared(Drawable drawable) {
                                    // Shows the drawable Glide passes when clearing, so the
                                    // released bitmap is no longer displayed.
                                    imageViewHolder.imageView.setImageDrawable(drawable);
                                }

                                @Override
                                public void setRequest(com.bumptech.glide.request.Request request) {
                                    this.currentRequest = request;
                                }

                                @Override
                                public void onDestroy() {}

                                @Override
                                public void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback callback) {}

                                @Override
                                public void getSize(com.bumptech.glide.request.target.SizeReadyCallback callback) {}
                            });
                    ((ImageViewHolder)holder).imageView.setVisibility(View.VISIBLE);
                    // The view gets exactly the computed size, the same size the bitmap is decoded
                    // to, and FIT_XY fills it.
                    layoutParams = new RelativeLayout.LayoutParams(resultWidth,resultHeight);
                    // A 20 dp bottom gap ends a group, for the last row or a row followed by
                    // GO_TOP or LINE; between rows inside a group it's 5 dp. The left side of the
                    // OR is tested first, so position + 1 is read only when that row exists.
                    if (position == items.size() - 1 ||
                            (
                                    (items.get(position + 1).productDetailViewTypeEnum == DetailImageMode.GO_TOP) ||
                                            (items.get(position + 1).productDetailViewTypeEnum == DetailImageMode.LINE)
                            )
                    ) {
                        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(20));
                    } else {
                        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(5));
                    }
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ((ImageViewHolder)holder).imageView.setLayoutParams(layoutParams);
                } else if(holder instanceof NoteListViewHolder) {
                    // Only rows marked visible get their notes filled in and shown; the margins
                    // below are applied either way.
                    if (this.items.get(position).visible){
                        ((NoteListViewHolder)holder).noteListView.setNotes(AppUtils.getString(R.string.note_list_title),this.product.noteDesc,this.product.noteList);
                        ((NoteListViewHolder)holder).noteListView.setVisibility(View.VISIBLE);
                    }
                    // The top gap is 1 dp when material text exists, since the material row sits
                    // just above, and 10 dp when material is null or empty.
                    int topMargin = (this.product.material!=null && !this.product.material.isEmpty())?AppUtils.dpToPx(1):AppUtils.dpToPx(10);
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), topMargin,AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(18));
                    ((NoteListViewHolder)holder).noteListView.setLayoutParams(layoutParams);
                } else if(holder instanceof TitleViewHolder) {
                    // A title row without text returns early and keeps whatever this holder showed
                    // before.
                    if (this.items.get(position).title==null) return;
                    ((TitleViewHolder)holder).arrowListView.setIconAndText(0,this.items.get(position).title);
                    ((TitleViewHolder)holder).arrowListView.setVisibility(View.VISIBLE);
                } else if(holder instanceof TextViewHolder) {
                    // One holder type serves three kinds: GO_TOP is a 56 dp tall row, LINE is a 1
                    // dp gray separator, and any other kind is text taken from the row's path.
                    if (this.items.get(position).productDetailViewTypeEnum == DetailImageMode.GO_TOP){
                        ((TextViewHolder)holder).textView.setVisibility(View.VISIBLE);
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(56));
                        ((TextViewHolder)holder).textView.setLayoutParams(layoutParams);
                    }else if (this.items.get(position).productDetailViewTypeEnum == DetailImageMode.LINE){
                        ((TextViewHolder) holder).textView.setBackgroundColor(AppUtils.getColor(R.color.gray_super_light));
                        // a separator is shown only when it isn't the last item and isn't followed by another separator
                        if (position != items.size()-1 && items.get(position + 1).productDetailViewTypeEnum != DetailImageMode.LINE){
                            ((TextViewHolder)holder).textView.setVisibility(View.VISIBLE);
                        } else {
                            ((TextViewHolder)holder).textView.setVisibility(View.GONE);
                        }
                        // A 1 dp high strip inset by the side margins on both sides.
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(1));
                        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides),0,AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides),0);
                        ((TextViewHolder)holder).textView.setLayoutParams(layoutParams);
                    } else {
                        // Text rows read the text of the path that addImageItems attached for a
                        // type 1 entry.
                        ImagePath imagePath = this.items.get(position).imagePaths;
                        ((TextViewHolder) holder).textView.setText(imagePath.text);
                        ((TextViewHolder) holder).textView.setVisibility(View.VISIBLE);
                        // Text directly before a separator gets 30 dp of bottom space; other text
                        // rows keep the params from the constructor.
                        if (position != items.size()-1 && items.get(position + 1).productDetailViewTypeEnum == DetailImageMode.LINE){
                            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0,0,0,AppUtils.dpToPx(30));
                            ((TextViewHolder)holder).textView.setLayoutParams(layoutParams);
                        }
                    }
                }
            } catch (Exception exception){}
        }

        /**
         * Sets default params with a 10 dp top gap, which onBindViewHolder replaces for each
         * position.
         */
        public class MaterialViewHolder extends RecyclerView.ViewHolder {

            private MaterialView materialView;

            public MaterialViewHolder(View itemView) {
                super(itemView);
                this.materialView = itemView.findViewById(R.id.product_scroll_detail_material_view);
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides),AppUtils.dpToPx(10),AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides),0);
                this.materialView.setLayoutParams(layoutParams);
            }

        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            private ZalrirexImageView imageView;
            /**
             * The last Glide target started for this holder, cleared before the next load begins.
             */
            private com.bumptech.glide.request.target.Target<Bitmap> imageTarget;

            public ImageViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.product_scroll_detail_image_view);
                // FIT_XY fills the view exactly, and bind sizes the view to the image's own aspect
                // ratio.
                this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                // These 10 dp defaults are replaced at bind time by the exact image size and a
                // bottom gap of 5 or 20 dp.
                layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(10), AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides),AppUtils.dpToPx(10));
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.imageView.setLayoutParams(layoutParams);
            }

        }

        public class NoteListViewHolder extends RecyclerView.ViewHolder {

            private NoteListView noteListView;

            public NoteListViewHolder(View itemView) {
                super(itemView);
                this.noteListView = itemView.findViewById(R.id.product_scroll_detail_note_list_view);
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Matches the 1 dp top gap that bind uses when material text is present.
                layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(1),AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides),0);
                this.noteListView.setLayoutParams(layoutParams);
            }

        }

        public class TextViewHolder extends RecyclerView.ViewHolder {

            private ZalrirexTextView textView;

            /**
             * Padding, colors, 1.5 line spacing and a white background are set once here. Bind
             * changes only text, visibility, size and, for LINE rows, the background color.
             */
            public TextViewHolder(View itemView) {
                super(itemView);
                this.textView = itemView.findViewById(R.id.product_scroll_detail_text_text_view);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AppUtils.getDimenPx(R.dimen.font_medium));
                this.textView.setTextColor(AppUtils.getColor(R.color.black));
                this.textView.setLineSpacing(0,1.5f);
                this.textView.setPadding(AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), AppUtils.dpToPx(5),AppUtils.getDimenPx(R.dimen.product_margin_on_both_sides), 0);
                this.textView.setBackgroundColor(AppUtils.getColor(R.color.white));
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                this.textView.setLayoutParams(layoutParams);
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {

            private ZalrirexArrowListView arrowListView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                this.arrowListView = itemView.findViewById(R.id.product_scroll_detail_title_arrow_list_view);
                // Hides the arrow icon and arrow text, leaving only the title text in a 50 dp row.
                this.arrowListView.setTextSize(R.dimen.font_x_large);
                this.arrowListView.layoutTextWithLeftMargin();
                this.arrowListView.hideArrowIcon();
                this.arrowListView.setArrowTextViewVisible(false);
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
                layoutParams.setMargins(AppUtils.dpToPx(5), AppUtils.dpToPx(1),AppUtils.dpToPx(5), 0);
                this.arrowListView.setLayoutParams(layoutParams);
            }

        }

    }

    /**
     * Used by the confirm button; it dismisses the dialog just as a tap on the root does.
     */
    private class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ProductDetailDialog.this.dismiss();
        }
    }

}
