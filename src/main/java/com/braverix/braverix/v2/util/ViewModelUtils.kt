package com.braverix.braverix.v2.util
