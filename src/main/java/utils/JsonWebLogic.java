/*
 * Contract for request handlers that return their whole response as a JSONObject.
 */
package utils;

import exceptions.LogicaException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public interface JsonWebLogic {

	JSONObject executa(HttpServletRequest request, HttpServletResponse response) throws LogicaException;

}
