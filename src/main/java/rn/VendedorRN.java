/*
 * Applies business rules for an operator's sellers. Each public method opens its own connection
 * through ConnectionFactory, builds DAOs on it and closes it in finally, so only the operator
 * lasts between calls. Reads and edits use the "compras" database. Adding starts on "central" to
 * confirm that the seller's supplier exists, then switches the same connection to "compras".
 * Writes run validaCadastro (and validaEdicao for edits) before touching seller rows, and rule
 * violations reach callers as RNException while other failures become RuntimeException.
 */
package rn;

import br.com.zalrinix.connectionfactory.ConnectionFactory;
import br.com.zalrinix.modelo.Operador;

import com.mysql.jdbc.Connection;

import dao.FornecedorDAO;
import dao.FornecedorDAOJDBC;
import dao.VendedorDAO;
import dao.VendedorDAOJDBC;

import exceptions.RNException;

import java.util.List;

import models.Vendedor;

import utils.GeneralUtils;

public class VendedorRN {

	private Operador operador;

	public VendedorRN(Operador operador) {
		this.operador = operador;
	}

	/**
	 * Returns whatever the DAO yields for the registration number; any failure, including one
	 * while connecting, surfaces as a RuntimeException.
	 */
	public Vendedor buscaPorNReg(Integer nReg) {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "compras");

			VendedorDAO vendedorDAO = new VendedorDAOJDBC(connection);

			return vendedorDAO.buscaPorNReg(nReg);

		} catch (Exception e) {
			throw new RuntimeException();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em "
						+ this.getClass());
			}
		}

	}

	/**
	 * Validation runs first, then a lookup by nReg must find a row, so editing a seller that does
	 * not exist fails with "Vendedor inválido!" before any update is issued.
	 */
	public void edita(Vendedor vendedor) throws RNException {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "compras");

			VendedorDAO vendedorDAO = new VendedorDAOJDBC(connection);

			validaEdicao(vendedor);
			if (vendedorDAO.buscaPorNReg(vendedor.getnReg()) == null)
				throw new RNException("Vendedor inválido!");

			vendedorDAO.edita(vendedor);

		} catch (RNException e) {
			throw e;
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

	/**
	 * The new row is reread by the nReg that the DAO's insert returns, so the caller gets the
	 * stored seller rather than the object it passed in.
	 */
	public Vendedor adiciona(Vendedor vendedor) throws RNException {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "central");

			validaCadastro(vendedor);

			// The supplier check has to run while the connection still points at "central"; moving
			// it after setCatalog would look the supplier up in the wrong database.
			FornecedorDAO fornecedorDAO = new FornecedorDAOJDBC(connection);

			if (fornecedorDAO.buscaPorCodFornecedor(vendedor.getCodFornecedor()) == null)
				throw new RNException("Fornecedor inválido!");

			// Fornecedores ficam no banco central; vendedores no banco compras
			connection.setCatalog("compras");

			VendedorDAO vendedorDAO = new VendedorDAOJDBC(connection);
			Integer nReg = vendedorDAO.adiciona(vendedor);

			return vendedorDAO.buscaPorNReg(nReg);

		} catch (RNException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em "
						+ this.getClass());
			}
		}

	}

	/**
	 * Returns all sellers as the DAO lists them; listaDesativados and listaAtivos below follow the
	 * same open-query-close pattern on "compras".
	 */
	public List<Vendedor> lista() {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "compras");

			VendedorDAO vendedorDAO = new VendedorDAOJDBC(connection);
			List<Vendedor> vendedores = vendedorDAO.lista();

			return vendedores;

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

	public List<Vendedor> listaDesativados() {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "compras");

			VendedorDAO vendedorDAO = new VendedorDAOJDBC(connection);
			List<Vendedor> vendedores = vendedorDAO.listaDesativados();

			return vendedores;

		} catch (Exception e) {
			throw new RuntimeException();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em "
						+ this.getClass());
			}
		}

	}

	public List<Vendedor> listaAtivos() {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "compras");

			VendedorDAO vendedorDAO = new VendedorDAOJDBC(connection);
			List<Vendedor> vendedores = vendedorDAO.listaAtivos();

			return vendedores;

		} catch (Exception e) {
			throw new RuntimeException();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em "
						+ this.getClass());
			}
		}

	}

	/**
	 * Returns the sellers that the DAO reports as winners of the quotation for the given order
	 * code.
	 */
	public List<Vendedor> listaVencedoresDaCotacao(long codPedido) {

		Connection connection = null;

		try {

			connection = new ConnectionFactory().getConnectionMysqlOperador(this.operador, "compras");

			VendedorDAO vendedorDAO = new VendedorDAOJDBC(connection);

			return vendedorDAO.listaVencedoresDaCotacao(codPedido);

		} catch (Exception e) {
			throw new RuntimeException();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				System.err.println("Erro no fechamento da conexão com banco de dados do cliente em "
						+ this.getClass());
			}
		}

	}

	/* Validações */

	private void validaEdicao(Vendedor vendedor) throws RNException {

		// Editing also needs an nReg to identify the row; after that the same rules as a new
		// registration apply.
		if (vendedor == null)
			throw new RNException("Vendedor inválido!");

		if (vendedor.getnReg() == null)
			throw new RNException("Vendedor inválido!");

		validaCadastro(vendedor);

	}

	/**
	 * Checks run in order and stop at the first failure: supplier code, then name, then e-mail.
	 * Name length limits are inclusive, so "Ana" (3 characters) passes while a 2- or 51-character
	 * name is rejected.
	 */
	private void validaCadastro(Vendedor vendedor) throws RNException {

		if (vendedor == null)
			throw new RNException("Vendedor inválido!");

		if (vendedor.getCodFornecedor() == null)
			throw new RNException("O vendedor deve pertencer a um fornecedor!");

		if (vendedor.getNome() == null)
			throw new RNException("O vendedor deve possuir um nome válido!");
		else if (vendedor.getNome().length() > 50 || vendedor.getNome().length() < 3)
			throw new RNException("O nome do vendedor deve conter entre 3 e 50 caracteres!");

		// Null is rejected before GeneralUtils.eEmailValido is called, so that check only receives
		// a non-null address.
		if (vendedor.getEmail() == null)
			throw new RNException("O nome do vendedor deve possuir um e-mail!");
		else if (GeneralUtils.eEmailValido(vendedor.getEmail()) == false)
			throw new RNException("O nome do vendedor deve possuir um e-mail válido!");

	}

}
