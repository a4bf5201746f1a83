/*
 * Logout request callbacks: success passes the logout response bean, and errors carry no
 * arguments.
 */
package com.garbetra.revenext.interfaces;

import com.garbetra.revenext.api.beans.response.RGLogoutResponseBean;

public interface RGLogoutApiListener extends RGBaseApiListener{

	void logoutSuccess(RGLogoutResponseBean responseLogoutBean);
	void errorInLogout();
}
