/*
 * A FrameLayout that inflates a search bar and switches it between an idle state and a search
 * state, reporting each change to an optional delegate. Giving the text field focus enters search
 * state: the text is cleared, the accessory button is hidden and cancel is shown. The cancel
 * button leaves search state: it resets the views, hides the keyboard and moves focus to a
 * separate layout. Edits reach the delegate only while in search state, and the IME Go action
 * forwards the current text.
 */
package com.lannedor.deals;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public  class MySearchBar  extends FrameLayout implements TextWatcher
{
	EditText editText;
	Button acce_btn;
	Button cancel_btn;
	ImageButton delete_btn;
	LinearLayout focus;
	TextView noresult_text;
	/**
	 * Guards beginSearchState and stopSearchState so each transition runs once, and gates
	 * afterTextChanged so edits are reported only while searching.
	 */
	boolean searchState;
	/**
	 * Latest text typed during a search; it is reset to null on both begin and stop.
	 */
	String  search_keyword;
	MySearchBarDelegate delegate;
	
	public MySearchBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public MySearchBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Both constructors call this; the inflated layout must contain every id looked up here, or a
	 * later call on a null view throws.
	 */
	public void init()
	{
		searchState = false;
		LayoutInflater.from(getContext()).inflate(R.layout.mysearchbar, this);
		focus = (LinearLayout)findViewById(R.id.search_focus);
		cancel_btn =  (Button) findViewById(R.id.search_cancel_btn);
		acce_btn = (Button)findViewById(R.id.search_acc_btn);
		noresult_text = (TextView)findViewById(R.id.no_result_text);
		noresult_text.setVisibility(View.GONE);
		acce_btn.setVisibility(VISIBLE);
		cancel_btn.setVisibility(GONE);
		editText = (EditText) findViewById(R.id.search_text);
		editText.addTextChangedListener(this);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{		
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the Go action is handled; returning false leaves the default editor
				// handling in place.
				if(actionId==EditorInfo.IME_ACTION_GO)
				{
					if(delegate!=null)
						delegate.onGoSearch(editText.getEditableText().toString());
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Pulling focus onto the separate layout takes it off the text field, so a
					// later tap fires onFocusChange again.
					focus.requestFocus();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Losing focus does not end the search; only the cancel button does.
				if (hasFocus)
					beginSearchState();
			}
		});
		
		cancel_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				stopSearchState();
			}
		});
		
		acce_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				onClickAcceBtn();
			}
		});
		
	
		delete_btn = (ImageButton)findViewById(R.id.search_delete_btn);
		delete_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				// In search state this clear triggers afterTextChanged, so the delegate receives
				// onChangeSearch with an empty string.
				editText.getEditableText().clear();
			}
		});
		
	}
	
	public void setDelegate(MySearchBarDelegate delegate)
	{
		this.delegate = delegate;
	}

	public void beginSearchState()
	{
		if(!searchState)
		{
			// The text is cleared before searchState becomes true, so the watcher ignores this
			// clear and the delegate gets no empty change.
			editText.getEditableText().clear();
			search_keyword = null;
			ADAHandler.Log("Begin search");
			acce_btn.setVisibility(View.GONE);
			searchState = true;
			cancel_btn.setVisibility(View.VISIBLE);
			
			if(delegate!=null)
				delegate.onBeginSearch();
		}
	}
	
	public void onClickAcceBtn()
	{
		if(delegate!=null)
			delegate.onClickAcceBtn();
	
	}
	
	public void stopSearchState()
	{
		if(searchState)
		{
			ADAHandler.Log("Stop search");
			searchState = false;
			acce_btn.setVisibility(View.VISIBLE);
			noresult_text.setVisibility(View.GONE);
			cancel_btn.setVisibility(View.GONE);
			// searchState is already false here, so this clear is not reported to the delegate
			// either.
			editText.getEditableText().clear();
			search_keyword = null;					
			InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			focus.requestFocus();
			
			// The delegate is told last, after the views and keyboard are reset.
			if(delegate!=null)
				delegate.onCancelSearch();
		}
	}
	
	public void setResultPanel(boolean show)
	{
		if(show==true)
			noresult_text.setVisibility(View.VISIBLE);
		else
			noresult_text.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if(searchState)
		{
			search_keyword = s.toString();
			if(delegate!=null)
				delegate.onChangeSearch(s.toString());
		}
		
	}


}
