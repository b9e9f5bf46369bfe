/*
 * Front servlet at /json/open that dispatches each request to a handler class named by the logic
 * parameter. The class is loaded from the package given by GeneralUtils.getOpenJsonPackage,
 * created by reflection and cast to JsonWebLogic. Its executa result is written as the JSON
 * response. A JSONException escapes as a RuntimeException, and any other failure is answered with
 * a generic JSON error.
 */
package controllers;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

import utils.GeneralUtils;
import utils.JsonUtils;
import utils.JsonWebLogic;

@WebServlet(value = {"/json/open"})
public class OpenedJsonController extends HttpServlet
{
	
	private static final long serialVersionUID = 3041079552865996471L;
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		
		System.out.println("Iniciando processo da servlet " + this.getClass());
		
		try
		{
			
			try
			{
				
				// Allows browser pages from any origin to read the response.
				response.addHeader("Access-Control-Allow-Origin", "*");
				response.setContentType("application/json");
				
				// The class name is the package prefix followed by the logic value as sent; an
				// unknown name goes to the ClassNotFoundException branch below.
				Class<?> clazz = Class.forName(GeneralUtils.getOpenJsonPackage() + request.getParameter("logic"));
				
				// newInstance needs an accessible no-argument constructor. A class that is not a
				// JsonWebLogic fails the cast, and that ClassCastException reaches the outer
				// generic catch.
				response.getWriter().write(((JsonWebLogic) clazz.newInstance()).executa(request, response).toString());
				
			} catch( ClassNotFoundException | IllegalAccessException | InstantiationException exception )
			{
				
				exception.printStackTrace();
				response.getWriter().write(JsonUtils.getJsonError("Ocorreu uma falha no sistema!").toString());
				
			}
			
		} catch( JSONException jsonException )
		{
			
			jsonException.printStackTrace();
			throw new RuntimeException();
			
		} catch( Exception exception )
		{
			
			exception.printStackTrace();
			
			try
			{
				response.getWriter().write(JsonUtils.getJsonError("Ocorreu uma falha!").toString());
			} catch( JSONException e )
			{
				throw new RuntimeException();
			}
			
			System.err.println("ERROR NOT HANDLED!");
			
		} finally
		{
			System.out.println("Finalizando processo da servlet " + this.getClass());
		}
		
	}
	
}
