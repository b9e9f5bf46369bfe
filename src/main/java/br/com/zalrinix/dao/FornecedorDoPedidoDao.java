/*
 * Loads FornecedorDoPedido records, joining each one to its operator row to get razao_social as
 * nomeOperador. Both methods use a connection owned by the caller. They close their statement and
 * result set but leave the connection open, so the caller must close it. One method matches by
 * login and password, and the other by nReg, also returning the stored credentials.
 */
package br.com.zalrinix.dao;

import br.com.zalrinix.modelo.FornecedorDoPedido;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.mysql.jdbc.ResultSet;

import java.sql.SQLException;

public class FornecedorDoPedidoDao {

	/**
	 * Returns a record only when login and senha match and indliberado is 0, otherwise null. With
	 * several matches the last row read is returned. Unlike buscar, it does not copy loginacesso
	 * or senhaacesso into the result.
	 */
	public FornecedorDoPedido logarFornecedorDoPedido(Connection conMysql, String login, String senha) throws SQLException {
		
		StringBuilder sqlMysql = new StringBuilder();
		PreparedStatement stmtMysql;
		ResultSet rsMysql;
		FornecedorDoPedido fornecedor = null;
		
		sqlMysql.append("select fornecedordopedido.*, operador.razao_social as nomeOperador ");
		sqlMysql.append("from fornecedordopedido, operador ");
		sqlMysql.append("where fornecedordopedido.loginacesso=? ");
		sqlMysql.append("and fornecedordopedido.senhaacesso=? ");
		sqlMysql.append("and indliberado=0 ");
		// This inner join drops any record whose codOperadorDoPedido has no operador row, so such
		// a supplier cannot log in.
		sqlMysql.append("and fornecedordopedido.codOperadorDoPedido = operador.numinterno_operador;");
		
		stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql.toString());
		stmtMysql.setString(1, login);
		stmtMysql.setString(2, senha);
		rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		while (rsMysql.next()) {
			fornecedor = new FornecedorDoPedido();
			fornecedor.setnReg(rsMysql.getLong("nreg"));
			fornecedor.setCodFornecedor(rsMysql.getLong("codFornecedor"));
			fornecedor.setnRegVendedor(rsMysql.getInt("nreg_vendedor"));
			fornecedor.setNome(rsMysql.getString("nomefornecedor"));
			fornecedor.setCodPedido(rsMysql.getLong("codPedido"));
			fornecedor.setCodOperadorDoPedido(rsMysql.getLong("codOperadorDoPedido"));
			fornecedor.setNomeOperadorDoPedido(rsMysql.getString("nomeOperador"));
			fornecedor.setIndLiberado(rsMysql.getInt("indliberado"));
			fornecedor.setPodeOfertar(rsMysql.getInt("podeOfertar"));
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return fornecedor;
	}

	/**
	 * Fetches a record by nReg, whatever its indliberado value, and returns null when none exists
	 * or its operator row is missing. A null nReg fails at setLong through unboxing.
	 */
	public FornecedorDoPedido buscar(Connection conMysql, Long nReg) throws SQLException {
		
		StringBuilder sqlMysql = new StringBuilder();
		PreparedStatement stmtMysql;
		ResultSet rsMysql;
		FornecedorDoPedido fornecedor = null;
		
		sqlMysql.append("select fornecedordopedido.*, operador.razao_social as nomeOperador ");
		sqlMysql.append("from fornecedordopedido, operador ");
		sqlMysql.append("where fornecedordopedido.nReg=? ");
		sqlMysql.append("and fornecedordopedido.codOperadorDoPedido = operador.numinterno_operador;");
		
		stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql.toString());
		stmtMysql.setLong(1, nReg);
		rsMysql = (ResultSet) stmtMysql.executeQuery();
		
		while (rsMysql.next()) {
			fornecedor = new FornecedorDoPedido();
			fornecedor.setnReg(rsMysql.getLong("nreg"));
			fornecedor.setCodFornecedor(rsMysql.getLong("codFornecedor"));
			fornecedor.setnRegVendedor(rsMysql.getInt("nreg_vendedor"));
			fornecedor.setNome(rsMysql.getString("nomefornecedor"));
			fornecedor.setCodPedido(rsMysql.getLong("codPedido"));
			fornecedor.setCodOperadorDoPedido(rsMysql.getLong("codOperadorDoPedido"));
			fornecedor.setNomeOperadorDoPedido(rsMysql.getString("nomeOperador"));
			fornecedor.setIndLiberado(rsMysql.getInt("indliberado"));
			fornecedor.setPodeOfertar(rsMysql.getInt("podeOfertar"));
			// Only this lookup fills the access login and password on the returned object.
			fornecedor.setLoginAcesso(rsMysql.getString("loginacesso"));
			fornecedor.setSenhaAcesso(rsMysql.getString("senhaacesso"));
		}
		
		rsMysql.close();
		stmtMysql.close();
		
		return fornecedor;
	}

	
	
}
