/*
 * Full-screen shop dialog that shows table products in a grid, one category at a time, and reports
 * a buy-one or buy-all choice for the selected product to a ShopActionListener. Content loads
 * lazily in onStart. The ShopLoader shop supplies category names, which become tabs, and table
 * products, which are grouped into a category map, and then the first category is shown. Picking a
 * tab swaps in a new grid adapter and clears the selection, and tapping a cell toggles the
 * selection. The loaded flag keeps this content across shows until invalidateShop clears it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataren.poker.R;
import com.quataren.poker.model.rpc.shop.Shop;
import com.quataren.poker.model.rpc.shop.ShopProduct;
import com.quataren.poker.widget.BoldTextView;
import com.quataren.poker.widget.TabLayout;

import app.data.cache.ShopLoader;
import app.image.ImageLoader;
import app.support.NumberFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog that shows the table shop products by category and lets the user buy
 * the selected one.
 */
public class ShopDialog extends Dialog implements AdapterView.OnItemClickListener {
    private GridView grid;
    private TextView buyOneButton;
    private TextView buyAllButton;
    private ShopAdapter adapter;
    /**
     * Maps a category name to an ArrayList of ShopProduct, built by groupProductsByCategory;
     * products without a category appear in no list.
     */
    private HashMap   productsByCategory;
    /**
     * Product highlighted in the grid, or null; this is what both buy buttons hand to the
     * listener.
     */
    private ShopProduct selectedProduct;
    private ShopActionListener listener;
    /**
     * Set only after a successful loadShop; onStart reloads while it is false.
     */
    private boolean  loaded;
    /**
     * Category names from the shop, in tab order; the first one is shown after loading.
     */
    private List     categories;

    public interface ShopActionListener {
        public void onBuyOne(ShopProduct product);
        public void onBuyAll(ShopProduct product);
    }

    /**
     * Constructs a game shop dialog.
     */
    public ShopDialog(Context context, ShopActionListener listener) {
        // The window is made to fill the screen twice over: through setLayout and again through
        // its attributes with FILL gravity.
        super(context, R.style.Dialog_Shop);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                              WindowManager.LayoutParams.MATCH_PARENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.FILL;
        lp.width   = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height  = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        this.listener = listener;
        setCanceledOnTouchOutside(true);

        // create view and assign views
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_shop_table, null);
        setContentView(view);
        // A click that reaches the root view closes the dialog.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        GridView grid = (GridView)findViewById(R.id.grid);
        grid.setOnItemClickListener(this);
        grid.setSelection(2);
        this.grid = grid;

        this.buyOneButton = (TextView)findViewById(R.id.btn_buy_one);
        this.buyAllButton = (TextView)findViewById(R.id.btn_buy_all);
        // Both buttons share this listener. selectedProduct is passed as is, so it is null when
        // nothing is selected, and the dialog is dismissed after either button.
        View.OnClickListener buyListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (view == buyOneButton) ShopDialog.this.listener.onBuyOne(selectedProduct);
                else
                if (view == buyAllButton) ShopDialog.this.listener.onBuyAll(selectedProduct);
                dismiss();
            }
        };
        buyOneButton.setOnClickListener(buyListener);
        buyAllButton.setOnClickListener(buyListener);
    }

    private Shop getShop() {
        return ShopLoader.getShop(getContext());
    }

    private void clearSelection() {
        selectedProduct = null;

        // The adapter is still null before the first showCategory, so then only the field is
        // cleared.
        ShopAdapter adapter = this.adapter;
        if (adapter != null) adapter.setSelectedProduct(null);
    }

    /**
     * Loads the shop content, or dismisses the dialog if no shop is available.
     */
    private void loadShop() {
        Shop shop = getShop();
        // With no shop the dialog closes and loaded stays false, so the next onStart tries again.
        if (shop != null) {
            categories = shop.getCategories();
            populateTabs();
            // groupProductsByCategory fetches the shop again through getShop instead of receiving
            // this one.
            groupProductsByCategory();
            if (!categories.isEmpty()) showCategory((String)categories.get(0));
            loaded = true;
        } else
            dismiss();
    }

    private void populateTabs() {
        // With no categories the tabs already in the layout are left as they were.
        if (categories.isEmpty()) return;

        TabLayout      tabs = (TabLayout)findViewById(R.id.tabs);
        tabs.clearTabs();
        // Zero width with weight 1 gives every tab an equal share of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        Context        ctx  = getContext();
        // Background and vertical padding come from the tab indicator style, falling back to a
        // transparent drawable and zero padding when the style does not set them.
        TypedArray     ta   = ctx.obtainStyledAttributes(R.style.Widget_TabPageIndicator, new int[] {
                                                                   android.R.attr.background,
                                                                   android.R.attr.paddingTop,
                                                                   android.R.attr.paddingBottom });
        int background = ta.getResourceId(0, R.drawable.solid_transparent);
        int paddingTop = (int)ta.getDimension(1, 0);
        int paddingBottom = (int)ta.getDimension(2, 0);
        ta.recycle();

        // getDimension already returns pixels for the current density, so the size must be applied
        // as pixels and not scaled a second time.
        float textSize = ctx.getResources().getDimension(R.dimen.textSizeAct);
        for (String category : (List<String>)categories) {
            BoldTextView tab = new BoldTextView(ctx);
            tab.setGravity(Gravity.CENTER);
            tab.setBackgroundResource(background);
            tab.setTextAppearance(ctx, R.style.TextAppearance_TabPageIndicator);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); // dimens as pixels
            tab.setPadding(0, paddingTop, 0, paddingBottom);
            tab.applyFont();
            tab.setText(category);
            tabs.addView(tab, lp);
        }
        tabs.initTabs();
        tabs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The clicked view is read as a tab TextView, and its text is used as the map key,
                // so a tab label must equal a category name exactly.
                String category = ((TextView)view).getText().toString();
                showCategory(category);
                // Clearing after showCategory also resets selectedProduct, which the new adapter
                // knows nothing about.
                clearSelection();
            }
        });
    }

    private void groupProductsByCategory() {
        List<ShopProduct> products = getShop().getTableProducts();
        HashMap categories = new HashMap();

        ArrayList items;
        for (ShopProduct product : products) {
            // Products with a null or empty category are skipped and never appear under any tab.
            if (TextUtils.isEmpty(product.category)) continue;

            // Example: products A and B in category X and C in category Y give {X=[A, B], Y=[C]},
            // and each list keeps the order of getTableProducts.
            items = (ArrayList)categories.get(product.category);
            if (items == null) {
                items = new ArrayList();
                categories.put(product.category, items);
            }
            items.add(product);
        }

        this.productsByCategory = categories;
    }

    /**
     * Invalidates the shop content. Next dialog Start will force to reload the
     * shop content.
     */
    public void invalidateShop() { loaded = false; }

    /**
     * Clears the selection and updates the text of the buy-one button.
     *
     * @param itemName String name of the item. Maybe null
     */
    public void updateBuyButtons(String itemName) { 
        // The selection is dropped whatever the name is. A null name disables buy-one and shows
        // the plain buy label; any other name goes into the formatted label.
        clearSelection();

        buyOneButton.setEnabled(itemName != null);
        buyOneButton.setText(itemName != null ? getContext().getString(R.string.btn_buy_to_format, itemName) :
                                                getContext().getString(R.string.btn_buy));
    }

    /**
     * Shows items for a specified category.
     */
    protected void showCategory(String category) {
        // A category with no products, or a name not in the map, gets an empty adapter, so the
        // grid is simply emptied.
        List items = (List)productsByCategory.get(category);
        // A fresh adapter starts with no selected item, so any earlier highlight goes away with
        // the old adapter.
        ShopAdapter adapter = this.adapter = new ShopAdapter(getContext(),
                                                             items != null ? items : new ArrayList());
        grid.setAdapter(adapter);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ShopProduct product = (ShopProduct)parent.getItemAtPosition(position);

        // Selection is compared by identity: tapping the selected product again clears it, and
        // tapping another product moves the selection.
        if (product == selectedProduct) product = null; // deselect

        selectedProduct = product;

        adapter.setSelectedProduct(product);
    }

    protected void onStart() {
        super.onStart();
        // Reloads only when nothing was loaded yet or invalidateShop was called; otherwise
        // reopening shows the content already built.
        if (!loaded) loadShop();
    }

    /**
     * Grid adapter over one category's products. It fills each cell with image, name and price,
     * and highlights the product that is identical to selectedItem.
     */
    private static final class ShopAdapter extends ArrayAdapter {
        private LayoutInflater inflater;
        private int            selectedBackground;
        private int            defaultBackground;
        private ShopProduct    selectedItem;
        private String         freeLabel;

        public ShopAdapter(Context context, List items) {
            super(context, 0, items);
            inflater = LayoutInflater.from(context);
            selectedBackground = R.drawable.bg_grid_item_selected;
            defaultBackground  = R.drawable.bg_grid_item_default;
            freeLabel = context.getString(R.string.price_free);
        }

        public void setSelectedProduct(ShopProduct product) {
            selectedItem = product;
            // notifyDataSetChanged makes the grid rebind its cells so the highlight moves to the
            // new product.
            notifyDataSetChanged();
        }

        public View getView (int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // A recycled cell keeps its ItemViewHolder in the tag, so the view lookups run only
            // when a cell is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shop_item, null);
                convertView.setTag(new ItemViewHolder(convertView));
            }
            holder = (ItemViewHolder)convertView.getTag();

            ShopProduct product = (ShopProduct)getItem(position);
            convertView.setId(product.id);
            ImageLoader.loadImage(holder.image, product.imgUrl, R.drawable.vgoods_placeholder);
            holder.nameView.setText(product.name);
            String priceChips = "";
            String priceGold  = "";
            // A free product shows only the free label. Otherwise a product priced in both chips
            // and gold shows the formatted chips followed by " + " in the chips view and the gold
            // amount in the gold view; with gold only, the chips text stays empty and no separator
            // is added.
            if (product.isFree()) priceChips = freeLabel; // shop item is free
            else {
                if (product.getPriceChips() > 0)
                    priceChips = NumberFormatter.getInstance().format(product.getPriceChips(), 0);

                if (product.priceGold > 0) {
                    if (priceChips.length() > 0) priceChips += " + ";
                    priceGold = NumberFormatter.getInstance().format(product.priceGold, 2);
                }
            }
            holder.priceChipsView.setText(priceChips);
            holder.priceGoldView.setText(priceGold);

            // Background and overlay are set on every bind because a recycled cell still carries
            // the previous product's highlight.
            boolean selected = product == selectedItem;
            convertView.setBackgroundResource(selected ? selectedBackground : defaultBackground);
            holder.background.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }

        /**
         * Inner helper class to contain UI view references.
         */
        final static class ItemViewHolder {
            /**
             * Found as an ImageView but kept as a View, since only its visibility is changed.
             */
            public View background;
            public ImageView image;
            public TextView nameView;
            public TextView priceChipsView;
            public TextView priceGoldView;

            public ItemViewHolder(View parent) {
                background = (ImageView)parent.findViewById(R.id.shop_item_bg);
                image      = (ImageView)parent.findViewById(R.id.shop_item_image);
                nameView   = (TextView)parent.findViewById(R.id.shop_item_name);
                priceChipsView = (TextView)parent.findViewById(R.id.shop_item_price_chips);
                priceGoldView  = (TextView)parent.findViewById(R.id.shop_item_price_gold);
            }
        }
    }
}
