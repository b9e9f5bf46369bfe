package br.com.zalrinix.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Listener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent servletContextEvent) {
		System.out.println("Iniciando COMPRAS!");
	}

	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		System.out.println("FINALIZANDO COMPRAS!");
	}

}
