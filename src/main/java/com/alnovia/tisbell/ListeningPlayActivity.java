package com.alnovia.tisbell;

public class ListeningPlayActivity extends BaseActivity {
}
