/*
 * Shows one deal attribute as a title plus a spinner of its options. Choosing an option stores its
 * position as the attribute's default_index, calls updateSetting, shows the refreshed default_msg
 * as the title and then notifies the optional delegate, which DealAttriActivity uses to reprice.
 * Tapping the title opens the spinner.
 */
package com.lannedor.deals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class DealAttriItem extends LinearLayout {
    Spinner spinner;
    TextView title;
    Deal.Attribute attribute;
    /**
     * Callback to the owner after the attribute's selection has been written.
     */
    public interface updateItem {
        void updatedItem();
    }
    public updateItem delegate;
    public class OptionItemClickListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            attribute.default_index = position;
            attribute.updateSetting();
            setTitle(attribute.default_msg);
            if (delegate!=null)
                delegate.updatedItem();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
    public DealAttriItem(Context context) {
        super(context);
        init();
    }
    public DealAttriItem(Context context,AttributeSet attrs) {
        super(context,attrs);
        init();
    }
    /**
     * Both constructors call this; the layout is inflated into this view itself, so the lookups
     * below search the inflated children.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.attribute_item, this);
        spinner = (Spinner)findViewById(R.id.attribute_spinner);
        title =(TextView)findViewById(R.id.attribute_title);
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });
    }
    public void setTitle(CharSequence text){
        title.setText(text);
    }
    /**
     * The attribute is shared, not copied, so later selections change it in place.
     */
    public void setAttribute(Deal.Attribute attribute){
        this.attribute = attribute;
        setTitle(attribute.default_msg);
        ArrayList<String> options = new ArrayList<String>();
        for (Deal.OptionInAttr opt:attribute.options){
            options.add(opt.pickString);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setPrompt(attribute.label);
        // default_index must be a valid position within the options list built above.
        spinner.setSelection(attribute.default_index);
        spinner.setOnItemSelectedListener(new OptionItemClickListener());
    }
}
