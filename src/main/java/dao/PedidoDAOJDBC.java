/*
 * Loads one order row by its number over a JDBC connection supplied by the caller and maps it into
 * a Pedido. buscaPorId runs the query and passes the current row to criaPedido, which parses the
 * date columns from yyyy-MM-dd text. SQL errors and date-parsing errors are both printed and then
 * rethrown as an unchecked RuntimeException.
 */
package dao;

import br.com.zalrinix.modelo.Pedido;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class PedidoDAOJDBC implements PedidoDAO {

    private Connection conDB;

    public PedidoDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }

    @Override
    public Pedido buscaPorId(Long nPedido) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM pedido WHERE nPedido = ?;";
            stmt = conDB.prepareStatement(sql);
            stmt.setLong(1, nPedido);
            rs = stmt.executeQuery();
            Pedido pedido = null;
            // Only the first matching row is mapped; when no row matches, the method returns null.
            if (rs.next()) {
                pedido = criaPedido(rs);
            }
            return pedido;
        } catch (SQLException | ParseException exception) {
            exception.printStackTrace();
            throw new RuntimeException();
        } finally {
            try {rs.close();} catch (Exception e) {System.err.println("Erro no fechamento do ResultSet em " + this.getClass());}
            try {stmt.close();} catch (Exception e) {System.err.println("Erro no fechamento do PreparedStatement em " + this.getClass());}
        }
    }

    private Pedido criaPedido(ResultSet rs) throws SQLException, ParseException {
        Pedido pedido = new Pedido();
        pedido.setnPedido(rs.getLong("nPedido"));
        // One formatter parses every date column, each read as text, while the time of day is kept
        // as a raw string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        pedido.setData(sdf.parse(rs.getString("data")));
        pedido.setHora(rs.getString("hora"));
        pedido.setStatus(rs.getInt("status"));
        // The closing and sending dates may be NULL in the table; they are parsed only when
        // present and otherwise stay null on the order.
        pedido.setDataFechamento(rs.getString("dataFechamento") != null ? sdf.parse(rs.getString("dataFechamento")) : null);
        pedido.setDataEnvio(rs.getString("dataEnvio") != null ? sdf.parse(rs.getString("dataEnvio")) : null);
        return pedido;
    }
}
