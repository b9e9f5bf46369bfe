/*
 * Loads every row of divisaolista into ListaPredefinida objects holding a code and a name. It uses
 * a connection to the central database opened for the given operator and closes it after reading.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.ListaPredefinida;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ListaPredefinidaDao {

	public List<ListaPredefinida> buscarListas(Operador operador)
			throws SQLException {

		Connection conMysql = new ConnectionFactory()
				.getConnectionMysqlOperador(operador, "central");
		// There is no filter and no ordering, so the list holds every row in the order the
		// database returns them, and it is empty when the table has none.
		String sqlMysql = "select * from divisaolista;";
		PreparedStatement stmtMysql = (PreparedStatement) conMysql
				.prepareStatement(sqlMysql);
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<ListaPredefinida> listaRetorno = new ArrayList<ListaPredefinida>();
		while (rsMysql.next()) {
			ListaPredefinida lista = new ListaPredefinida();
			lista.setCodDivisao(rsMysql.getInt("codDivisao"));
			lista.setNome(rsMysql.getString("nome"));
			listaRetorno.add(lista);
		}
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		return listaRetorno;
	}

}
