package com.galnozo.myusage.utils

// Custom ScrollbarHelper class
class CustomScrollbarHelper
