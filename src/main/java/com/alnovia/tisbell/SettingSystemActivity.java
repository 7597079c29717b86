package com.alnovia.tisbell;

public class SettingSystemActivity extends BaseActivity {
}
