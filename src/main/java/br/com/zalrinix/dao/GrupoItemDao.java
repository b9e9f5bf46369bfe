/*
 * Reads every item group from the grupo table, sorted by description. It uses a connection to the
 * operator's "central" target that is opened and closed inside the call. Each row becomes a
 * GrupoItem with its code, description and codDesativado value, and the list is empty when the
 * table has no rows.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.GrupoItem;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GrupoItemDao {

	public List<GrupoItem> buscarGrupos(Operador operador) throws SQLException{
		
		Connection conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador, "central");

		StringBuilder sqlMysql = new StringBuilder();
		// There is no where clause, so rows come back whatever their codDesativado value. Callers
		// that need a subset must filter the list themselves.
		sqlMysql.append("select codGrupo, descricao, codDesativado from grupo order by descricao;");
		
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql.toString());
		ResultSet rsMysql = (ResultSet) stmtMysql.executeQuery();
		List<GrupoItem> lista = new ArrayList<>();
		GrupoItem grupo;
		
		while(rsMysql.next()){
			grupo = new GrupoItem();
			grupo.setCodGrupo(rsMysql.getInt("codGrupo"));
			grupo.setDescricao(rsMysql.getString("descricao"));
			grupo.setCodDesativado(rsMysql.getInt("codDesativado"));
			lista.add(grupo);
		}
		
		rsMysql.close();
		stmtMysql.close();
		conMysql.close();
		
		return lista;
	}
	
}
