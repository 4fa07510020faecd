package com.braverix.braverix.v2.logic.manager.push
