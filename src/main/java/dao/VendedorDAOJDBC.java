/*
 * Implements the seller data access over one JDBC connection that the caller passes in. Every
 * method prepares a single SQL statement against the vendedor table, with a LEFT JOIN to
 * central.fornecedor wherever the supplier's name is needed, and copies each row into a Vendedor.
 * Reads return a list, a map keyed by nReg, or a single object, and writes either update or insert
 * a row. Each method opens and closes its own statement and result set, so calls can come in any
 * order and share nothing but the connection.
 */
package dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.Vendedor;

import utils.GeneralUtils;

/**
 * Each read fills the same six fields: nReg, nome, codFornecedor, email and ativado from the
 * seller row, plus nomeFornecedor from the joined supplier row.
 */
public class VendedorDAOJDBC implements VendedorDAO {

    /**
     * The caller owns this connection: nothing here commits, rolls back or closes it, so
     * transaction handling stays with whoever built the DAO.
     */
    private Connection conDB;

    /**
     * The connection is kept as given and is first used on the first query, not here.
     */
    public VendedorDAOJDBC(Connection conDB) {
        this.conDB = conDB;
    }

    /**
     * Returns the sellers that have item rows in order codPedido with venceu = 0, one entry per
     * seller, mapped by criaVendedor.
     */
    @Override
    public List<Vendedor> listaVencedoresDaCotacao(long codPedido) {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The WHERE clause filters on ifor columns, so only sellers with matching item rows
            // come back, despite the RIGHT JOIN. GROUP BY v.nreg folds a seller's many item rows
            // into one. Only f.nome is taken from the supplier table, which is the only f column
            // criaVendedor reads.
            String sql = "SELECT v.*, f.nome FROM itensfornecedor ifor RIGHT JOIN vendedor v ON ifor.nreg_vendedor = v.nreg" +
                    " LEFT JOIN central.fornecedor f ON f.codfornec = v.codfornecedor" +
                    " WHERE ifor.npedido = ? AND ifor.venceu = 0" +
                    " GROUP BY v.nreg;";
            stmt = this.conDB.prepareStatement(sql);
            stmt.setLong(1, codPedido);
            rs = stmt.executeQuery();

            List<Vendedor> vendedores = new ArrayList<>();

            while (rs.next()) {
                vendedores.add(criaVendedor(rs));
            }

            return vendedores;

        } catch (Exception e) {
            // Any failure, including an SQLException, is printed to stderr and replaced by a
            // RuntimeException with no message or cause, so callers never handle checked
            // exceptions.
            e.printStackTrace();
            throw new RuntimeException();

        } finally {
            // Each close has its own try, so a failure closing the result set still lets the
            // statement close. Close errors are only logged, so they never replace the returned
            // value.
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }

            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
        }
    }

    /**
     * Looks up one seller by its key and returns null when no row matches. A null nReg fails when
     * it is unboxed for setInt and comes out as the RuntimeException.
     */
    @Override
    public Vendedor buscaPorNReg(Integer nReg) {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Columns are read by labels qualified with the aliases v and f, so these aliases must
            // stay the same if the SQL changes.
            String sql = "SELECT v.*, f.* FROM vendedor v LEFT JOIN central.fornecedor f ON v.codfornecedor = f.codFornec" +
                    " WHERE v.nReg = ?;";
            stmt = this.conDB.prepareStatement(sql);
            stmt.setInt(1, nReg);
            rs = stmt.executeQuery();

            Vendedor vendedor = null;

            // When the join yields several rows, each one builds a new object and the last row
            // read is the one returned.
            while (rs.next()) {

                vendedor = new Vendedor();

                vendedor.setnReg(rs.getInt("v.nReg"));
                vendedor.setNome(rs.getString("v.nome"));
                vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
                vendedor.setEmail(rs.getString("v.email"));
                vendedor.setAtivado(rs.getBoolean("v.ativado"));
                vendedor.setNomeFornecedor(rs.getString("f.nome"));
            }

            return vendedor;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();

        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }

            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
        }
    }

    /**
     * Updates nome, email and ativado for the row whose nReg equals vendedor.getnReg().
     * codFornecedor is never changed here, and if no row matches, nothing happens and no error is
     * raised.
     */
    @Override
    public void edita(Vendedor vendedor) {
        PreparedStatement stmt = null;

        try {
            String sql = "UPDATE vendedor SET nome = ?, email = ?, ativado = ?" +
                    " WHERE nReg = ?;";
            stmt = this.conDB.prepareStatement(sql);

            stmt.setString(1, vendedor.getNome());
            stmt.setString(2, vendedor.getEmail());
            stmt.setBoolean(3, vendedor.isAtivado());
            stmt.setInt(4, vendedor.getnReg());

            // execute() is used without reading an update count, so the caller cannot tell whether
            // any row was actually changed.
            stmt.execute();

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();

        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
        }
    }

    /**
     * Inserts a seller and returns the key the database generated for it, or null if the driver
     * hands back no key.
     */
    @Override
    public Integer adiciona(Vendedor vendedor) {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // ativado is not in the column list, so the new row's value comes from the table, not
            // from vendedor.isAtivado(). The object's nReg is ignored because the database assigns
            // it.
            String sql = "INSERT INTO vendedor (codFornecedor, nome, email) VALUES (?, ?, ?);";

            // RETURN_GENERATED_KEYS is what makes getGeneratedKeys below return the new nReg.
            // Without it, that call would give no key.
            stmt = this.conDB.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS);

            stmt.setLong(1, vendedor.getCodFornecedor());
            stmt.setString(2, vendedor.getNome());
            stmt.setString(3, vendedor.getEmail());

            stmt.execute();

            rs = stmt.getGeneratedKeys();

            Integer novoNReg = null;

            // A single-row insert yields one key row, and the loop keeps the last one read.
            while (rs.next()) {
                novoNReg = rs.getInt(1);
            }

            return novoNReg;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();

        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }

            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
        }
    }

    /**
     * Same query as listaPorNRegs, but the result is keyed by nReg so callers can look sellers up
     * directly.
     */
    @Override
    public Map<Integer, Vendedor> mapeiaPorNRegs(int[] nRegs) {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The nRegs values are inserted into the SQL text through
            // GeneralUtils.separaPorVirgulas, not bound as parameters, which is why the statement
            // below sets no parameters.
            String sql = "SELECT v.*, f.* FROM vendedor v LEFT JOIN central.fornecedor f ON v.codfornecedor = f.codFornec" +
                    " WHERE v.nReg in (" + GeneralUtils.separaPorVirgulas(nRegs) + ");";
            stmt = this.conDB.prepareStatement(sql);
            rs = stmt.executeQuery();

            Map<Integer, Vendedor> vendedores = new HashMap<>();

            while (rs.next()) {
                Vendedor vendedor = new Vendedor();

                vendedor.setnReg(rs.getInt("v.nReg"));
                vendedor.setNome(rs.getString("v.nome"));
                vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
                vendedor.setEmail(rs.getString("v.email"));
                vendedor.setAtivado(rs.getBoolean("v.ativado"));
                vendedor.setNomeFornecedor(rs.getString("f.nome"));

                // HashMap.put replaces an existing entry, so if the join returns two rows for the
                // same nReg, the later row wins. For example, ids {3, 7} give a map with keys 3
                // and 7 at most.
                vendedores.put(vendedor.getnReg(), vendedor);
            }

            return vendedores;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();

        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }

            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
        }
    }

    /**
     * Returns the matching sellers in the order the database gives them. Ids with no row are
     * simply absent, and a seller joined to more than one supplier row appears once per row.
     */
    @Override
    public List<Vendedor> listaPorNRegs(int[] nRegs) {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The IN list is built the same way as in mapeiaPorNRegs, so both methods always
            // select the same rows for the same array.
            String sql = "SELECT v.*, f.* FROM vendedor v LEFT JOIN central.fornecedor f ON v.codfornecedor = f.codFornec" +
                    " WHERE v.nReg in (" + GeneralUtils.separaPorVirgulas(nRegs) + ");";
            stmt = this.conDB.prepareStatement(sql);
            rs = stmt.executeQuery();

            List<Vendedor> vendedores = new ArrayList<>();

            while (rs.next()) {
                Vendedor vendedor = new Vendedor();

                vendedor.setnReg(rs.getInt("v.nReg"));
                vendedor.setNome(rs.getString("v.nome"));
                vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
                vendedor.setEmail(rs.getString("v.email"));
                vendedor.setAtivado(rs.getBoolean("v.ativado"));
                vendedor.setNomeFornecedor(rs.getString("f.nome"));

                vendedores.add(vendedor);
            }

            return vendedores;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();

        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }

            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
        }
    }

    /**
     * Returns every seller, active or not, each with its supplier name, or a null name when no
     * supplier row matches codFornecedor.
     */
    @Override
    public List<Vendedor> lista() {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT v.*, f.* FROM vendedor v LEFT JOIN central.fornecedor f ON v.codfornecedor = f.codFornec;";
            stmt = this.conDB.prepareStatement(sql);
            rs = stmt.executeQuery();

            List<Vendedor> vendedores = new ArrayList<>();

            while (rs.next()) {
                Vendedor vendedor = new Vendedor();

                vendedor.setnReg(rs.getInt("v.nReg"));
                vendedor.setNome(rs.getString("v.nome"));
                vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
                vendedor.setEmail(rs.getString("v.email"));
                vendedor.setAtivado(rs.getBoolean("v.ativado"));
                vendedor.setNomeFornecedor(rs.getString("f.nome"));

                vendedores.add(vendedor);
            }

            return vendedores;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();

        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }

            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
        }
    }

    /**
     * Returns only the sellers whose ativado column is true.
     */
    @Override
    public List<Vendedor> listaAtivos() {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Differs from lista only in this WHERE clause. listaDesativados uses the opposite
            // value, so the two lists together cover every seller with a non-null ativado.
            String sql = "SELECT v.*, f.* FROM vendedor v LEFT JOIN central.fornecedor f ON v.codfornecedor = f.codFornec" +
                    " WHERE v.ativado = true;";
            stmt = this.conDB.prepareStatement(sql);
            rs = stmt.executeQuery();

            List<Vendedor> vendedores = new ArrayList<>();

            while (rs.next()) {
                Vendedor vendedor = new Vendedor();

                vendedor.setnReg(rs.getInt("v.nReg"));
                vendedor.setNome(rs.getString("v.nome"));
                vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
                vendedor.setEmail(rs.getString("v.email"));
                vendedor.setAtivado(rs.getBoolean("v.ativado"));
                vendedor.setNomeFornecedor(rs.getString("f.nome"));

                vendedores.add(vendedor);
            }

            return vendedores;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();

        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }

            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
        }
    }

    /**
     * Returns only the sellers whose ativado column is false, with the same mapping and error
     * handling as listaAtivos.
     */
    @Override
    public List<Vendedor> listaDesativados() {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sql = "SELECT v.*, f.* FROM vendedor v LEFT JOIN central.fornecedor f ON v.codfornecedor = f.codFornec" +
                    " WHERE v.ativado = false;";
            stmt = this.conDB.prepareStatement(sql);
            rs = stmt.executeQuery();

            List<Vendedor> vendedores = new ArrayList<>();

            while (rs.next()) {
                Vendedor vendedor = new Vendedor();

                vendedor.setnReg(rs.getInt("v.nReg"));
                vendedor.setNome(rs.getString("v.nome"));
                vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
                vendedor.setEmail(rs.getString("v.email"));
                vendedor.setAtivado(rs.getBoolean("v.ativado"));
                vendedor.setNomeFornecedor(rs.getString("f.nome"));

                vendedores.add(vendedor);
            }

            return vendedores;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException();

        } finally {
            try {
                rs.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }

            try {
                stmt.close();
            } catch (Exception e) {
                System.err.println("Erro no fechamento do ResultSet em " + this.getClass());
            }
        }
    }

    /**
     * Maps the current row of rs into a new Vendedor. It does not advance the cursor, so the
     * caller must call rs.next() first. The query must expose both v columns and f.nome under the
     * aliases v and f, and it is used only by listaVencedoresDaCotacao.
     */
    private Vendedor criaVendedor(ResultSet rs) throws SQLException {
        Vendedor vendedor = new Vendedor();

        vendedor.setnReg(rs.getInt("v.nReg"));
        vendedor.setNome(rs.getString("v.nome"));
        vendedor.setCodFornecedor(rs.getLong("v.codfornecedor"));
        vendedor.setEmail(rs.getString("v.email"));
        vendedor.setAtivado(rs.getBoolean("v.ativado"));
        vendedor.setNomeFornecedor(rs.getString("f.nome"));

        return vendedor;
    }
}
