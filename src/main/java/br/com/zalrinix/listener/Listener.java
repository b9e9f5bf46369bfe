/*
 * Servlet context listener that starts a java.util.Timer when the web application starts and
 * cancels it when the application is destroyed. The timer runs NotificadorEmail repeatedly on the
 * timer's own background thread.
 */
package br.com.zalrinix.listener;

import br.com.zalrinix.tasks.NotificadorEmail;

import java.util.Timer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

@WebListener
public class Listener implements ServletContextListener {

	/**
	 * This field is shared between the two callbacks, so contextDestroyed depends on
	 * contextInitialized having run first.
	 */
	private Timer timer;

	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		System.out.println("Iniciando COMPRAS!");
		System.out.println("Iniciando tarefas agendadas!");
        timer = new Timer();
        
        // The first run comes after 30000 ms (30 s) and then every 1000*60*2 = 120000 ms (2
        // minutes). Timer.schedule uses fixed delay, so each period counts from when the previous
        // run actually started.
        timer.schedule(new NotificadorEmail(), 30000, 1000 * 60 * 2);
        
        System.out.println("Tarefas agendadas iniciadas!");
	}

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		System.out.println("FINALIZANDO COMPRAS!");
		System.out.println("Destru\u00edndo listener " + getClass());
		// Cancelling stops all future runs of the task and lets the timer thread end, so the task
		// does not keep firing after the application is undeployed.
		timer.cancel();
	}

}
