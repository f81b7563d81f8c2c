/*
 * Builds the product-picking screen of an order. getView inflates the layout, wires the brand,
 * package and heat selectors, the search box and the barcode button, and attaches a list adapter
 * that draws each product map together with any order already entered for it. The selectors and
 * the search box filter nothing here; they only post message codes to the Handler supplied by the
 * owner. productList and orders are the caller's own collections, shared by reference with the
 * adapter, and orders is keyed by each product's "code" value. getView must run before refresh,
 * refreshView, setCustomerText or setChooseText, because it creates the adapter and the widgets
 * those methods use.
 */
package com.calsalix.sfa.activity.visit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.CustomEditText;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.barcode.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListView extends View {

    /**
     * Receives the message codes posted by the selector taps and by each edit of the search text.
     */
    private Handler handler;

    private OrderMainAct context;

    private TextView neworder_tv_brand;

    private TextView neworder_tv_package;

    private TextView neworder_tv_heat;

    private CustomEditText neworder_et_search;

    private Button neworder_tv_barcode;

    /**
     * Entered order details keyed by product code; the same map object is handed to the adapter,
     * so entries the owner adds or replaces appear after a refresh.
     */
    private HashMap<String, OrderProductDetail> orders;

    /**
     * Rows shown by the list, one map of string fields per product, passed to the adapter by
     * reference.
     */
    private ArrayList<HashMap<String, String>> productList;

    private ProductListAdapter pla;

    public ProductListView(OrderMainAct context, Handler handler,
            ArrayList<HashMap<String, String>> productList,
            HashMap<String, OrderProductDetail> orders) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.productList = productList;
        this.orders = orders;
    }

    /**
     * Redraws the list from the current contents of productList and orders; pla is null until
     * getView has run.
     */
    public void refreshView() {
        pla.notifyDataSetChanged();
    }

    /**
     * Inflates a fresh layout on every call and rebinds the fields to its widgets, so the fields
     * and pla refer to the most recently returned view.
     */
    public View getView() {

        View v = LayoutInflater.from(context).inflate(R.layout.orderproduct,
                null);

        neworder_tv_brand = (TextView) v.findViewById(R.id.neworder_tv_brand);
        neworder_tv_package = (TextView) v
                .findViewById(R.id.neworder_tv_package);
        neworder_tv_heat = (TextView) v.findViewById(R.id.neworder_tv_heat);
        neworder_et_search = (CustomEditText) v
                .findViewById(R.id.neworder_et_search);
        neworder_tv_barcode = (Button) v.findViewById(R.id.neworder_tv_barcode);

        ListView neworder_lv_list = (ListView) v
                .findViewById(R.id.neworder_lv_list);

        // Each selector only posts its own message code; the tapped view is not inspected.
        neworder_tv_brand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1025);
            }
        });

        neworder_tv_package.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1026);
            }
        });

        neworder_tv_heat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(1027);
            }
        });

        neworder_et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The left icon is always shown and the right icon only while the box holds text:
                // typing one character shows both, and deleting back to empty removes the right
                // one.
                Drawable dbEtLeft = getResources().getDrawable(
                        com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_assist_progress);
                Drawable dbEtRight = getResources()
                        .getDrawable(
                                com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
                if (s.length() == 0) {
                    neworder_et_search.setCompoundDrawablesWithIntrinsicBounds(
                            dbEtLeft, null, null, null);
                } else {
                    neworder_et_search.setCompoundDrawablesWithIntrinsicBounds(
                            dbEtLeft, null, dbEtRight, null);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including one that clears the box, posts message 1030 with the
                // current text as msg.obj; a null editable is replaced by an empty string so the
                // receiver gets an object either way.
                Message msg = new Message();
                msg.obj = editable == null ? "" : editable;
                msg.what = 1030;
                handler.sendMessage(msg);
            }
        });

        neworder_tv_barcode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The scan result comes back through the owning activity's onActivityResult under
                // request code 1111, not through this view.
                context.startActivityForResult(new Intent(context,
                        CaptureActivity.class), 1111);
            }
        });

        // The DSRTYPE value is read once here and stays fixed for the adapter's life; it decides
        // whether rows show a stock line.
        pla = new ProductListAdapter(context, productList, orders,
                DataSource.getValue(context, "DSRTYPE",
                        DataSource.DSRTYPE_VALUE));

        neworder_lv_list.setAdapter(pla);
        neworder_lv_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Passes the tapped product's fields and its existing order, null when
                        // none has been entered, to the detail screen.
                        Intent i = new Intent(context, OrderDetailAct.class);

                        i.putExtra("name",
                                (String) pla.getItem(position).get("name"));
                        i.putExtra("code",
                                (String) pla.getItem(position).get("code"));
                        i.putExtra("piece_price",
                                (String) pla.getItem(position).get("piece_price"));
                        i.putExtra("case_price",
                                (String) pla.getItem(position).get("case_price")); // 批发价
                        i.putExtra("unit",
                                (String) pla.getItem(position).get("unit")); // 产品的单位

                        i.putExtra("bzhl",
                                (String) pla.getItem(position).get("bzhl")); // 包装含量
                        i.putExtra("kcsl",
                                (String) pla.getItem(position).get("kcsl")); // 库存数量
                        i.putExtra("orderdata", pla.getOrder(position));

                        // The row position is used as the request code, so the returned request
                        // code identifies which product row the detail screen was opened for.
                        context.startActivityForResult(i, position);
                    }
                });

        return v;
    }

    /**
     * Same effect as refreshView: redraws from the shared collections and needs getView to have
     * run first.
     */
    public void refresh() {
        pla.notifyDataSetChanged();
    }

    /**
     * Adapter whose row ids are simply positions; a row's order is looked up in orders by the
     * product code on each call rather than stored in the adapter.
     */
    private class ProductListAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> productList;

        private HashMap<String, OrderProductDetail> orders;

        private String dsrType;

        public ProductListAdapter(Context context,
                ArrayList<HashMap<String, String>> productList,
                HashMap<String, OrderProductDetail> orders, String dsrType) {
            this.productList = productList;
            this.orders = orders;
            this.dsrType = dsrType;

        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the product code, which is the key into orders.
         */
        public String getId(int position) {
            return productList.get(position).get("code");
        }

        /**
         * Null when no order has been entered for the row's product.
         */
        public OrderProductDetail getOrder(int position) {

            return orders.get(getId(position));
        }
        
        /**
         * Maps target_type to a colour style: OSA gives 1, NPD 2, PROMOTION 3, and a missing or
         * any other value 0, which getView draws in the default font colour; matching is
         * case-sensitive.
         */
        public int getTaget_style(int position) {
            int strTag = 0;
            
            if (getItem(position).get("target_type")!= null) {
                if (getItem(position).get("target_type").equals("OSA")) {
                    strTag = 1;
                } else if (getItem(position).get("target_type").equals("NPD")) {
                    strTag = 2;
                } else if (getItem(position).get("target_type").equals("PROMOTION")) {
                    strTag = 3;
                }
            } 
            return strTag;
        }

        /**
         * Parses through double and truncates toward zero, so "12.7" gives 12 and "-0.5" gives 0;
         * null, empty or unparseable text yields 0 instead of throwing.
         */
        private int parseInt(String val) {
            try {
                if (val == null || "".equals(val)) {
                    return 0;
                } else {
                    return (int) Double.parseDouble(val);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Builds the monthly average sales label: empty when sale_quantity is 0, in the product's
         * unit when it is below the pack size bzhl, otherwise in whole cases by integer division.
         * For example, quantity 30 with bzhl 12 shows 2 cases, and quantity 5 with bzhl 12 shows 5
         * units. The label appears only when noname is "Y"; any exception raised while building it
         * yields an empty string.
         */
        private String getShowSouText(int position) {
            try {
                int sou_q = parseInt(getItem(position).get("sale_quantity"));
                int bzhl_ = parseInt(getItem(position).get("bzhl"));
                if (sou_q == 0) {
                    return "";
                } else if (sou_q < bzhl_) {
                    // A negative quantity also lands in this branch and is shown as 1.
                    sou_q = (sou_q < 1) ? 1 : sou_q;
                    return getItem(position).get("noname").equals("Y") ? ("月均销量:" + sou_q + getItem(
                            position).get("unit")) : "";
                } else {
                    // A bzhl of 0 reaches here only with a positive quantity, and dividing by it
                    // would throw, so no label is shown.
                    if (bzhl_ == 0) {
                        return "";
                    } else {
                        return getItem(position).get("noname").equals("Y") ? "月均销量:"
                        + (sou_q / bzhl_) + "箱" : "";
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Recycled rows reuse the ViewHolder stored in the tag; each displayed field below is
            // set on every call, so nothing from the row's previous product carries over.
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(context)
                        .inflate(
                                R.layout.neworderadapteritem,
                                null);
                holder = new ViewHolder(convertView);
                holder.position = position;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }

            switch (getTaget_style(position)) {
                case 1:
                    holder.names.setTextColor(context.getResources().getColor(R.color.taget_style_osa));
                    break;
                case 2:
                    holder.names.setTextColor(context.getResources().getColor(R.color.taget_style_npd));
                    break;
                case 3:
                    holder.names.setTextColor(context.getResources().getColor(R.color.taget_style_promotion));
                    break;
                default:
                    holder.names.setTextColor(context.getResources().getColor(R.color.defaultfont_color));
                    break;
            }
            holder.names.setText((String) getItem(position).get("name"));

            // Stock is shown only for the VDSR type; an entered order's kcsl takes precedence over
            // the product's own kcsl.
            if (dsrType.equals("VDSR")) {
                holder.content.setVisibility(View.VISIBLE);

                if (getOrder(position) == null) {
                    holder.content.setText("库存:"
                            + (String) getItem(position).get("kcsl")
                            + (String) getItem(position).get("unit"));
                } else {
                    holder.content.setText("库存:" + getOrder(position).getKcsl()
                            + (String) getItem(position).get("unit"));
                }
            } else {
                holder.content.setVisibility(View.GONE);
            }

            // Code, barcode and short description joined by tabs on one line.
            holder.topline.setText(new StringBuilder().append(
                    (String) getItem(position).get("code")).append("\t")
                    .append((String) getItem(position).get("barcode"))
                    .append("\t\t")
                    .append((String) getItem(position).get("short_desc"))
                    .toString());

            if (((String) getItem(position).get("promotion_flag")).equals("Y")) {
                holder.is.setVisibility(View.VISIBLE);
            } else {
                holder.is.setVisibility(View.GONE);
            }
            holder.showSou.setText(getShowSouText(position));
            // With an order, each count uses the case amount when its unit is 箱 (case) and the
            // piece amount otherwise; e.g. product unit 箱 with case amount 3 and a gift unit other
            // than 箱 with piece amount 2 shows 3箱 as the normal count and 2 in the gift unit.
            // Without an order both counts show 0 in the product's unit.
            if (getOrder(position) != null) {
                holder.ordernumber.setTextColor(Color.parseColor("#ff6800"));
                String s = "正常品:";
                if (getOrder(position).getProd_unit().equals("箱")) {
                    s += getOrder(position).getCase_amount()
                            + getOrder(position).getProd_unit() + "/赠品:";
                } else {
                    s += getOrder(position).getPiece_amount()
                            + getOrder(position).getProd_unit() + "/赠品:";
                }

                if (getOrder(position).getDisc_unit().equals("箱")) {
                    s += getOrder(position).getDisc_case_amount()
                            + getOrder(position).getDisc_unit();
                } else {
                    s += getOrder(position).getDisc_piece_amount()
                            + getOrder(position).getDisc_unit();
                }

                holder.ordernumber.setText(s);
            } else {
                holder.ordernumber
                        .setTextColor(context.getResources().getColor(
                                R.color.defaultfonttitle_color));
                holder.ordernumber.setText("正常品:0"
                        + (String) getItem(position).get("unit") + "/赠品:0"
                        + (String) getItem(position).get("unit"));
            }
            // Odd and even positions get different backgrounds so adjacent rows alternate.
            if (position % 2 != 0) {
                convertView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
            } else {
                convertView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
            }

            return convertView;
        }

        /**
         * Caches the row's subviews so findViewById runs once per inflated row.
         */
        private class ViewHolder {
            int position;
            TextView names;
            TextView topline;
            TextView content;
            TextView ordernumber;
            TextView is;
            TextView showSou;

            public ViewHolder(View v) {
                names = (TextView) v.findViewById(R.id.neworderadapter_name);
                content = (TextView) v
                        .findViewById(R.id.neworderadapter_content);
                is = (TextView) v.findViewById(R.id.neworderadapter_is);
                topline = (TextView) v
                        .findViewById(R.id.neworderadapter_topline);
                ordernumber = (TextView) v
                        .findViewById(R.id.neworderadapter_ordernumber);

                showSou = (TextView) v.findViewById(R.id.neworderadapter_sou);
            }
        }
    }

    /**
     * Setting the search text fires the TextWatcher, so this also posts message 1030 with the new
     * text.
     */
    public void setCustomerText(String customerName) {
        neworder_et_search.setText(customerName);
    }

    /**
     * Only updates the three labels; unlike a tap on them, it posts no message.
     */
    public void setChooseText(String brand, String packageExp, String hit) {
        neworder_tv_brand.setText(brand);
        neworder_tv_package.setText(packageExp);
        neworder_tv_heat.setText(hit);
    }
}
