/*
 * Opens MySQL JDBC connections, either to a fixed local database or to the host, port, user and
 * password carried by an Operador, with the database name given by the caller. The caller owns the
 * returned connection and must close it.
 */
package br.com.zalrinix.connectionfactory;

import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;

import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionFactory {
	
	public Connection getConnectionMysqlServidor(){
		try {
			// A missing driver class is only printed and execution continues to getConnection. Any
			// failure to connect is printed and rethrown wrapped in a RuntimeException.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			return (Connection) DriverManager.getConnection("jdbc:mysql://" + "localhost" + ":" + "3306" + "/"
					+ "rcnet_comprasweb", "usuario_interno", "SENHA_AQUI");
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	public Connection getConnectionMysqlOperador(Operador operador, String banco){
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			return (Connection) DriverManager.getConnection(
					"jdbc:mysql://" + operador.getIp() + ":" + operador.getPortaBancoMysql() + "/" + banco,
					operador.getUsuarioBancoMysql(), operador.getSenhaBancoMysql());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
}
