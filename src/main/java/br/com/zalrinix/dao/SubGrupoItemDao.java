/*
 * Lists the subgroups of one group from the operator's "central" database, sorted by description.
 * The method opens and closes its own connection.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;
import br.com.zalrinix.modelo.SubGrupoItem;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SubGrupoItemDao {
	
	public List<SubGrupoItem> buscaSubGruposPorCodGrupo(Operador operador, int codGrupo) throws SQLException{
		
		Connection conMysql = new ConnectionFactory().getConnectionMysqlOperador(operador ,"central");
		
		String sqlMysql=
				"select CodSubGrupo, Descricao, CodDesativado from gruposub where CodGrupo = ? order by Descricao;";
		PreparedStatement stmtMysql = (PreparedStatement)conMysql.prepareStatement(sqlMysql);
		stmtMysql.setInt(1, codGrupo);
		
		ResultSet rsMysql = (ResultSet)stmtMysql.executeQuery();
		List<SubGrupoItem> lista = new ArrayList<SubGrupoItem>();
		
		while(rsMysql.next()) {
			SubGrupoItem sub = new SubGrupoItem();
			sub.setCodSubGrupo(rsMysql.getInt("CodSubGrupo"));
			// Taken from the argument because the query does not select CodGrupo; every row
			// already has this value through the WHERE clause.
			sub.setCodGrupo(codGrupo);
			sub.setDescricao(rsMysql.getString("Descricao"));
			sub.setCodDesativado(rsMysql.getInt("CodDesativado"));
			lista.add(sub);
		}
		
		rsMysql.close();
		stmtMysql.close();
		// The connection is closed here only when no earlier step throws.
		conMysql.close();
		
		return lista;
		
	}

}
