/*
 * Builds the order preview screen for a visit order. The constructor loads storage and
 * sales-department code/name pairs for the current DMS id. getView inflates the layout, wires the
 * selection dialogs and the goods list, and refresh recomputes totals from the shared product map.
 * getView must run before refresh, because refresh writes into the widgets and adapter that
 * getView creates. The map passed in is held rather than copied, so deletions made in the list
 * change the caller's map, and getStorageId, getSalesId and getComment report whatever the user
 * last picked or typed.
 */
package com.calsalix.sfa.activity.visit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderPreviewView extends View {
	public static String orderStatus = "2";

	private OrderMainAct context;

	private TextView orderPreview_sumpiece, orderPreview_sumprice,
			orderPreview_ordernumber, orderPreview_storage,
			orderPreview_enterprise;

	private ListView orderPreview_goods;

	private OrderListAdapter goodsAdapter;

	/**
	 * Product lines keyed by string. The same map instance is shared with the list adapter, so
	 * list positions come from its key set order.
	 */
	private HashMap<String, OrderProductDetail> orders;

	private Handler fhandler;

	private EditText orderPreview_comments;

	private String orderId;

	private String storageId;

	private String salesId;

	private String comment;

	private PopupWindow popupWindow;

	private DatabaseHelper db;

	/**
	 * Rows of [code, name] from valid Storage records for the current DMS id, read once in the
	 * constructor.
	 */
	private final String[][] Storages;

	/**
	 * Rows of [code, name] from Organizations for the current DMS id, with no validity filter.
	 */
	private final String[][] Enterprises;

	public OrderPreviewView(OrderMainAct context, Handler fhandler,
			HashMap<String, OrderProductDetail> orders, String storageId,
			String salesId, String orderId,String comment) {

		super(context);
		this.context = context;
		this.salesId = salesId;
		this.storageId = storageId;
		this.orders = orders;
		this.fhandler = fhandler;
		this.orderId = orderId;
		this.comment=comment;
		// The helper is closed once both lookups finish; the row click handler later opens a new
		// one into the same field.
		db = new DatabaseHelper(context, 0);
		Storages = db
				.query("select code,name from Storage where dms_id = '"
						+ DataSource.getValue(context, "DMSID",
								DataSource.DMSID_VALUE) + "' and valid='Y'",
						new String[] { "code", "name" });
		Enterprises = db.query("select code,name from Organizations where "
				+ "dms_id ='"
				+ DataSource.getValue(context, "DMSID",
						DataSource.DMSID_VALUE) + "' ", new String[] { "code",
				"name" });
		db.close();
	}

	/***
	 * 获取主界面view
	 */
	public View getView() {
		View v = LayoutInflater.from(context).inflate(R.layout.orderpreview,
				null);
		orderPreview_sumpiece = (TextView) v
				.findViewById(R.id.orderpreview_tv_sumpiece);
		orderPreview_sumprice = (TextView) v
				.findViewById(R.id.orderpreview_tv_sumprice);

		orderPreview_ordernumber = (TextView) v
				.findViewById(R.id.orderpreview_tv_ordernumber);
		orderPreview_storage = (TextView) v
				.findViewById(R.id.orderpreview_tv_storage);
		orderPreview_enterprise = (TextView) v
				.findViewById(R.id.orderpreview_tv_enterprise);
		orderPreview_goods = (ListView) v
				.findViewById(R.id.orderpreview_lv_goods);
		orderPreview_comments = (EditText) v
				.findViewById(R.id.orderpreview_et_comments);
		// Shows the name whose code equals the preset storageId. If none matches, the label keeps
		// its layout text and storageId is left unchanged.
		if (Storages != null && Storages.length != 0) {
			for (int i = 0; i < Storages.length; i++) {
				if (Storages[i][0].equals(storageId)) {
					orderPreview_storage.setText(Storages[i][1]);
				}
			}
			orderPreview_storage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] s = new String[Storages.length];
					for (int i = 0; i < Storages.length; i++) {
						s[i] = Storages[i][1];
					}

					// The dialog always highlights the first entry, not the current choice.
					// Picking row which stores that row's code and shows its name.
					new AlertDialog.Builder(context).setTitle("仓库")
							.setSingleChoiceItems(s, 0, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									storageId = Storages[which][0];
									orderPreview_storage
											.setText(Storages[which][1]);
									dialog.dismiss();
								}
							}).show();
				}
			});
		} else {
			// With no storage rows the id is cleared so callers see null, and the label is
			// disabled so no dialog can open on an empty array.
			storageId = null;
			orderPreview_storage.setText("仓库资料不完整");
			orderPreview_storage.setEnabled(false);
		}

		if (Enterprises != null && Enterprises.length != 0) {
			// An empty or missing salesId falls back to the first department, and the label starts
			// with that name before any match overwrites it; e.g. rows [[A,x],[B,y]] with salesId
			// "B" end with label y.
			if (salesId == null || salesId.equals(""))
				salesId = Enterprises[0][0];
			orderPreview_enterprise.setText(Enterprises[0][1]);
			for (int i = 0; i < Enterprises.length; i++) {
				if (Enterprises[i][0].equals(salesId)) {
					orderPreview_enterprise.setText(Enterprises[i][1]);
				}
			}

			orderPreview_enterprise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] s = new String[Enterprises.length];
					for (int i = 0; i < Enterprises.length; i++) {
						s[i] = Enterprises[i][1];
					}

					new AlertDialog.Builder(context).setTitle("经营部")
							.setSingleChoiceItems(s, 0, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									salesId = Enterprises[which][0];
									orderPreview_enterprise
											.setText(Enterprises[which][1]);
									dialog.dismiss();
								}
							}).show();
				}
			});
		} else {
			salesId = null;
			orderPreview_enterprise.setText("经营部资料不完整");
			orderPreview_enterprise.setEnabled(false);
		}

		goodsAdapter = new OrderListAdapter(context, orders);
		orderPreview_goods.setAdapter(goodsAdapter);
		orderPreview_comments.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Single quotes are stripped from the stored comment, while the text box itself
				// keeps them as typed.
				comment=s.toString().replace("'", "");
			}
		});
		return v;
	}

	public String getStorageId() {
		return storageId;
	}

	public String getSalesId() {
		return salesId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public void setSalesId(String salesId) {
		this.salesId = salesId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Pieces count ordered plus gift quantities, while the price multiplies only the ordered
		// quantity by the piece price; e.g. quantity 3, gift 1 and price 2.5 give 4 pieces and
		// 7.5, shown as 7.5000. Quantities must parse as integers or parseInt throws.
		int totalamount = 0;
		double totalprice = 0d;
		if (orders.size() > 0) {
			orderPreview_goods.setVisibility(View.VISIBLE);
		} else {
			orderPreview_goods.setVisibility(View.GONE);
		}
		// Each pass rebuilds the key array to look up entry i, so the walk follows the HashMap's
		// own iteration order.
		for (int i = 0; i < orders.size(); i++) {// 遍历
			OrderProductDetail one = orders.get(orders.keySet().toArray()[i]
					.toString());
			totalamount += Integer.parseInt(one.getQuantity())
					+ Integer.parseInt(one.getDisc_quantity());
			totalprice += Integer.parseInt(one.getQuantity())
					* Double.parseDouble(one.getPiece_price());
		}
		orderPreview_ordernumber.setText(orderId);
		orderPreview_sumpiece.setText(totalamount + "");
		orderPreview_sumprice.setText(getS(totalprice));
		// Setting the text fires the watcher, so comment passes through the quote stripping again.
		orderPreview_comments.setText(comment);
		goodsAdapter.notifyDataSetChanged();
		// Tells the owning handler, with message code 1028, that the preview has been
		// recalculated.
		fhandler.sendEmptyMessage(1028);
	}

	/**
	 * Goes through the double's string form so BigDecimal starts from the short decimal text
	 * rather than the exact binary value, then rounds half up to four places; e.g. 0.1 + 0.2
	 * prints as 0.30000000000000004 and becomes 0.3000.
	 */
	public String getS(double s) {

		String result = new BigDecimal(s + "").setScale(4, BigDecimal.ROUND_HALF_UP)
				.toString();
		return result;
	}

	/**
	 * 商品列表适配器
	 */
	private class OrderListAdapter extends BaseAdapter {
		private Activity context;

		private HashMap<String, OrderProductDetail> data;

		public OrderListAdapter(Activity context,
				HashMap<String, OrderProductDetail> orders) {
			this.context = context;
			data = orders;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public OrderProductDetail getItem(int position) {
			// Maps a list position to a map key through the key set array, so positions stay
			// stable only while the map is unchanged.
			return data.get(data.keySet().toArray()[position].toString());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ordermain_orderview_item_2, null);
				holder = new ViewHolder(convertView);
				holder.position = position;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Recycled rows get the current position so the listeners created once in
				// ViewHolder act on the row now shown.
				holder.position = position;
			}
			// Even and odd rows get different backgrounds to stripe the list.
			if (position % 2 == 0) {
				convertView
						.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_pressed_night);
			} else {
				convertView
						.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_normal);
			}
			holder.shotcut.setText(getItem(position).getProd_name());

			// Lines whose unit is the case literal show the case amount with that literal; any
			// other unit shows the piece amount followed by the unit name. The gift column below
			// follows the same rule.
			if (getItem(position).getProd_unit().equals("箱")) {
				holder.unitacount.setText(getItem(position).getCase_amount()
						+ "箱");
			} else {
				holder.unitacount.setText(getItem(position).getPiece_amount()
						+ getItem(position).getProd_unit());
			}
			if (getItem(position).getDisc_unit().equals("箱")) {
				holder.giftunitacount.setText(getItem(position)
						.getDisc_case_amount()
						+ "箱");
			} else {
				holder.giftunitacount.setText(getItem(position)
						.getDisc_piece_amount()
						+ getItem(position).getDisc_unit());
			}

			holder.orderdetail_piece_price.setText(getItem(position)
					.getPiece_price());
			holder.orderdetail_sumprice
					.setText(getItem(position).getSumprice());
			return convertView;
		}

		/**
		 * Caches the row widgets and binds the delete and row click listeners once per inflated
		 * view; the listeners read position at click time.
		 */
		class ViewHolder {
			TextView shotcut, unitacount, giftunitacount,
					orderdetail_piece_price, orderdetail_sumprice;
			Button del;
			int position;

			public ViewHolder(View v) {
				shotcut = (TextView) v
						.findViewById(R.id.ordermain_orderview_item_shotcut);
				unitacount = (TextView) v
						.findViewById(R.id.ordermain_orderview_item_unitacount);
				giftunitacount = (TextView) v
						.findViewById(R.id.ordermain_orderview_item_giftunitacount);
				orderdetail_piece_price = (TextView) v
						.findViewById(R.id.ordermain_orderview_item_pieceprice);
				orderdetail_sumprice = (TextView) v
						.findViewById(R.id.ordermain_orderview_item_totalprice);
				del = (Button) v
						.findViewById(R.id.ordermain_orderview_item_delete);
				del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("您确认要删除该条商品吗？");
						builder.setTitle("提示:删除后,点击保存生效");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Removes only the in-memory entry from the shared map and
										// recomputes totals; nothing is written to the database
										// here.
										data.remove(data
												.keySet()
												.toArray()[position].toString());
										refresh();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				});

				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Loads the product's catalog row by code and forwards its fields, plus
						// the line's stock value and the line itself, which travels as a
						// Serializable extra.
						Intent i = new Intent(context, OrderDetailAct.class);

						db = new DatabaseHelper(context, 0);
						ArrayList<HashMap<String, String>> one = db
								.query_maplist2("select name,code,piece_price,case_price,unit,bzhl from Product where " +
										"code='"
										+ getItem(position).getProd_code()
										+ "'");
						// Takes the first matching row; an empty result makes get(0) throw.
						i.putExtra("name", one.get(0).get("name"));
						i.putExtra("code", one.get(0).get("code"));
						i.putExtra("piece_price", one.get(0)
								.get("piece_price"));
						i.putExtra("case_price", one.get(0).get("case_price"));
						i.putExtra("unit", one.get(0).get("unit"));
						i.putExtra("bzhl", one.get(0).get("bzhl"));
						i.putExtra("kcsl", getItem(position).getKcsl());
						i.putExtra("orderdata", getItem(position));
						// The row position is used as the request code so the result handler can
						// tell which line was edited.
						context.startActivityForResult(i, position);
					}
				});

			}

		}
	}
}
