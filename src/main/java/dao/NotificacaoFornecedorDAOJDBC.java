/*
 * Persists supplier notification records through JDBC on a connection handed in by the caller. It
 * inserts a record and returns its generated key, and it resets the sent flag to false for one or
 * several supplier-order records of a given notification type. Each method prepares its own
 * statement, binds the notification type by its number, runs it and closes its JDBC objects in a
 * finally block. The shared connection is never closed here, so its lifetime stays with the
 * caller.
 */
package dao;

import br.com.zalrinix.modelo.NotificacaoFornecedor;
import br.com.zalrinix.modelo.TIPO_NOTIFICACAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import utils.GeneralUtils;

public class NotificacaoFornecedorDAOJDBC implements NotificacaoFornecedorDAO {

    private Connection conDB;

    public NotificacaoFornecedorDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }

    @Override
    public int atualizaParaNaoEnviada(int[] nRegsFornecedoresDoPedido, TIPO_NOTIFICACAO tipoNotificacao) {
        PreparedStatement stmt = null;
        try {
            // A single placeholder cannot bind an array, so the ids are joined into a
            // comma-separated list and written into the IN clause; only the notification type is
            // bound, as parameter 1.
            String joinedArray = GeneralUtils.separaPorVirgulas(nRegsFornecedoresDoPedido);
            // Because of the notificado = true condition, only rows currently marked sent are
            // changed, so the count leaves out rows that are already unsent: three ids with one
            // row each, one already false, returns 2.
            String sql = "UPDATE notificacao_fornecedor " +
                    "SET notificado = false " +
                    "WHERE nreg_fornecedordopedido IN (" + joinedArray + ") " +
                    "AND nreg_tipo_notificacao = ? AND notificado = true;";
            stmt = conDB.prepareStatement(sql);
            stmt.setInt(1, tipoNotificacao.getNumber());
            stmt.execute();
            // For an update, execute() returns false, so the number of affected rows is read
            // afterwards with getUpdateCount().
            return stmt.getUpdateCount();
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new RuntimeException();
        } finally {
            // A failure while closing is only logged to stderr, so it never replaces the returned
            // count or the exception already thrown.
            try {stmt.close();} catch (Exception e) {System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());}
        }
    }

    @Override
    public int atualizaParaNaoEnviada(long nRegFornecedorDoPedido, TIPO_NOTIFICACAO tipoNotificacao) {
        PreparedStatement stmt = null;
        try {
            String sql = "UPDATE notificacao_fornecedor " +
                    "SET notificado = false " +
                    "WHERE nreg_fornecedordopedido = ? " +
                    "AND nreg_tipo_notificacao = ? AND notificado = true;";
            stmt = conDB.prepareStatement(sql);
            stmt.setLong(1, nRegFornecedorDoPedido);
            stmt.setInt(2, tipoNotificacao.getNumber());
            // Logs the statement before it runs; the text that toString gives depends on the JDBC
            // driver.
            System.out.println("Setando notificação para não enviada: " + stmt.toString());
            return stmt.executeUpdate();
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new RuntimeException();
        } finally {
            try {stmt.close();} catch (Exception e) {System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());}
        }
    }

    @Override
    public int adiciona(NotificacaoFornecedor notificacaoFornecedor) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "INSERT INTO notificacao_fornecedor (nreg_fornecedordopedido, nreg_tipo_notificacao, notificado) " +
                    "VALUES (?, ?, ?);";
            // Generated keys are requested here so that the new record's number can be read after
            // the insert.
            stmt = conDB.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            stmt.setLong(1, notificacaoFornecedor.getnRegFornecedorDoPedido());
            stmt.setInt(2, notificacaoFornecedor.getTipoNotificacao().getNumber());
            stmt.setBoolean(3, notificacaoFornecedor.isNotificado());
            stmt.execute();
            rs = stmt.getGeneratedKeys();
            Integer nReg = null;
            // The new record number is taken from the first column of the first generated-key row
            // only.
            if (rs.next()) {
                nReg = rs.getInt(1);
            }
            return nReg;
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            throw new RuntimeException();
        } finally {
            try {rs.close();} catch (Exception e) {System.err.println("Erro no fechamento do ResultSet em " + this.getClass());}
            try {stmt.close();} catch (Exception e) {System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());}
        }
    }
}
