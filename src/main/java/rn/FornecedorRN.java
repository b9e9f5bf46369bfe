/*
 * Runs supplier queries on behalf of an operator. Each call opens a fresh connection through
 * ConnectionFactory on the "central" database, hands it to a FornecedorDAOJDBC, returns the DAO's
 * list and closes the connection in finally. Only the operator is kept between calls; no
 * connection or DAO is reused.
 */
package rn;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;

import dao.FornecedorDAO;
import dao.FornecedorDAOJDBC;

import java.util.List;

import models.Fornecedor;

public class FornecedorRN {

	private Operador operador;

	public FornecedorRN(Operador operador) {
		this.operador = operador;
	}

	public List<Fornecedor> listaComNomeContendo(String trecho) {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "central");

			FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(connection);

			return fornecedorDAO.listaComNomeContendo(trecho);

		} catch (Exception e) {
			// Any failure while opening the connection or querying reaches callers as an unchecked
			// RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em "
						+ this.getClass());
			}
		}

	}
	
	public List<Fornecedor> listaAtivos() {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "central");

			FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(connection);

			return fornecedorDAO.listaAtivos();

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em "
						+ this.getClass());
			}
		}

	}

}
