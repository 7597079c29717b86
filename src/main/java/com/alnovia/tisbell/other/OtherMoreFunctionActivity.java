/*
 * Screen that only runs BaseActivity's creation step and sets no layout or views of its own.
 */
package com.alnovia.tisbell.other;

import android.os.Bundle;

import com.alnovia.tisbell.BaseActivity;

public class OtherMoreFunctionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
}
