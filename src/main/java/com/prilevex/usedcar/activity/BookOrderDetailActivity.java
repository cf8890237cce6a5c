/*
 * Shows one booking order as read-only text. After the layout is inflated and the views are
 * injected, it reads a BookOrder from the intent extra "selectedOrder" and copies its fields into
 * the text views. It turns the point and doBySelf flags into one combined detail sentence.
 */
package com.prilevex.usedcar.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prilevex.usedcar.R;
import com.prilevex.usedcar.bean.BookOrder;

public class BookOrderDetailActivity extends UmengBaseActivity {
    @InjectView(R.id.area_text)
    TextView areaText;
    @InjectView(R.id.manufacturer_text)
    TextView manufacturerText;
    @InjectView(R.id.order_no)
    TextView orderNo;
    @InjectView(R.id.create_time)
    TextView createTime;
    @InjectView(R.id.mobile_text)
    TextView mobileText;
    @InjectView(R.id.book_address)
    TextView addressText;
    @InjectView(R.id.book_detail)
    TextView detailText;
    @InjectView(R.id.book_remark)
    TextView remarkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_book_order_detail);
        // Injection must follow setContentView so that the bound ids exist in the view hierarchy.
        ButterKnife.inject(this);
        // When the extra is missing, the cast yields null and every view keeps its layout default.
        BookOrder book = (BookOrder)getIntent().getSerializableExtra("selectedOrder");
        if(book != null){
            areaText.setText(book.getArea());
            manufacturerText.setText(book.getManufacturer());
            orderNo.setText(book.getOrderId());
            createTime.setText(book.getCreateTime());
            mobileText.setText(book.getContactMobile());
            addressText.setText(book.getAddress());
            StringBuilder detail = new StringBuilder();
            // point 0 selects the on-site visit wording and any other value selects the drop-off
            // wording. Likewise doBySelf 0 selects "not present" and any other value selects "in
            // person". For example, point 0 with doBySelf 1 yields "师傅上门检查,本人亲自到场".
            if(book.getPoint() == 0){
                detail.append("师傅上门检查,");
            }else{
                detail.append("送到师傅地点,");
            }
            if(book.getDoBySelf()== 0){
                detail.append("本人不到现场");
            }else{
                detail.append("本人亲自到场");
            }
            detailText.setText(detail.toString());
            remarkText.setText(book.getRemark());
        }

    }

}
