package com.alnovia.tisbell;

public class SettingWifiActivity extends BaseActivity {
}
