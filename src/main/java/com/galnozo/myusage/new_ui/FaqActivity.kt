package com.galnozo.myusage.new_ui

import com.galnozo.myusage.HelpActivity

/**
 * The FAQ page of My account: the same help page that HelpActivity shows.
 */
class FaqActivity : HelpActivity()
