package controllers;

import exceptions.LogicaException;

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

/**
 * Same dispatch as the open JSON servlet, but at /json/restrict/operadores, with classes loaded
 * from GeneralUtils.getRestrictJsonOperadorPackage. It also catches LogicaException from a handler
 * and returns that exception's own message as the JSON error. Other failures still get a fixed
 * message, or a RuntimeException for JSONException.
 */
@WebServlet(value = {"/json/restrict/operadores"})
public class RestrictJsonOperadoresController extends HttpServlet
{
	
	private static final long serialVersionUID = 8430451431627984047L;
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		
		System.out.println("Iniciando processo da servlet " + this.getClass());
		
		try
		{
			
			try
			{
				
				response.addHeader("Access-Control-Allow-Origin", "*");
				response.setContentType("application/json");
				
				// The logic value is appended to the restricted package prefix unchanged, so only
				// classes in that package can be reached through this endpoint.
				Class<?> clazz = Class.forName(GeneralUtils.getRestrictJsonOperadorPackage() + request.getParameter("logic"));
				
				response.getWriter().write(((JsonWebLogic) clazz.newInstance()).executa(request, response).toString());
				
			} catch( ClassNotFoundException | IllegalAccessException | InstantiationException exception )
			{
				
				exception.printStackTrace();
				response.getWriter().write(JsonUtils.getJsonError("Ocorreu uma falha no sistema!").toString());
				
			} catch( LogicaException logicaException )
			{
				
				logicaException.printStackTrace();
				response.getWriter().write(JsonUtils.getJsonError(logicaException.getMessage()).toString());
				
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
