package com.zalrirex.shopping

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the K generation's activities (MainActivity, MaintainActivity): an AppCompatActivity;
 * each subclass is a Hilt entry point of its own (@AndroidEntryPoint(BaseActivity::class)).
 */
abstract class BaseActivity : AppCompatActivity()
