/*
 * Default body for ChatService.leaveGroup, whose DELETE carries a body; leave defaults to true.
 */
package com.braverix.braverix.v2.logic.api

data class LeaveGroupRequest(val leave: Boolean = true)
