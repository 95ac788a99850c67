/*
 * Keeps a surface as quads and vertices, splits each quad into two triangles and answers height
 * and ray queries against them. The public constructor passes the mesh to
 * FabricatorVisibleSurfaceFilter before triangulating, while the private one used by transformed
 * does not. fitted and transformed return new meshes and leave this one unchanged.
 */
package com.galtalin.vault.fabricator.client;

import com.galtalin.vault.fabricator.FabricatorVisibleSurfaceFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class FabricatorSurfaceMesh {
    private record Triangle(Point a, Point b, Point c) {}
    public static final class Point { public final double x,y,z; public Point(double x,double y,double z){this.x=x;this.y=y;this.z=z;} Point minus(Point b){return new Point(x-b.x,y-b.y,z-b.z);} Point plus(Point b){return new Point(x+b.x,y+b.y,z+b.z);} Point times(double s){return new Point(x*s,y*s,z*s);} double dot(Point b){return x*b.x+y*b.y+z*b.z;} Point cross(Point b){return new Point(y*b.z-z*b.y,z*b.x-x*b.z,x*b.y-y*b.x);} /* squared distance */ double distance(Point b){return minus(b).dot(minus(b));} }
    public static final class Quad { public final Point[] p; public Quad(Point[] points){p=points.clone();} }
    final List<Point> vertices=new ArrayList<>(); final List<Quad> quads=new ArrayList<>();
    double minY=Double.POSITIVE_INFINITY,maxY=Double.NEGATIVE_INFINITY;
    /**
     * Splits each quad along its p[0]–p[2] diagonal into (0,1,2) and (0,2,3), so a quad's corners
     * must be listed in order around its edge.
     */
    public FabricatorSurfaceMesh(List<Quad> quads,List<Point> vertices){this.vertices.addAll(vertices);this.quads.addAll(quads);for(var v:vertices){minY=Math.min(minY,v.y);maxY=Math.max(maxY,v.y);}FabricatorVisibleSurfaceFilter.filter(this);for(var q:this.quads){add(q.p[0],q.p[1],q.p[2]);add(q.p[0],q.p[2],q.p[3]);}}
    private final List<Triangle> tris=new ArrayList<>();
    // Skips degenerate triangles.
    private void add(Point a,Point b,Point c){if(b.minus(a).cross(c.minus(a)).dot(b.minus(a).cross(c.minus(a)))>1e-20)tris.add(new Triangle(a,b,c));}
    /**
     * aim depends on this, since it falls back to vertices.get(0) when no slice point is found.
     */
    public boolean valid(){return !vertices.isEmpty();}
    /**
     * Shifts by (-ox,-oy,-oz) and then scales by s, so (3,5,7) with origin (1,1,1) and s=2 becomes
     * (4,8,12).
     */
    public FabricatorSurfaceMesh fitted(double ox,double oy,double oz,double s){var quads=new ArrayList<Quad>();var vs=new ArrayList<Point>();for(var q:this.quads){var p=new Point[4];for(int i=0;i<4;i++){var v=q.p[i];p[i]=new Point((v.x-ox)*s,(v.y-oy)*s,(v.z-oz)*s);}quads.add(new Quad(p));}for(var v:vertices)vs.add(new Point((v.x-ox)*s,(v.y-oy)*s,(v.z-oz)*s));return new FabricatorSurfaceMesh(quads,vs);}
    /**
     * Collects each corner within 1e-10 of y, once each because each corner starts one edge, plus
     * a point on each edge that strictly crosses y. For a.y=0, b.y=2 and y=1, t is 0.5, the edge
     * midpoint.
     */
    private static List<Point>  slice(Triangle q,double y){var pts=new ArrayList<Point>();var pa=List.of(q.a,q.b,q.c);
    for(int i=0;i<3;i++){
        var a=pa.get(i); var b=pa.get((i+1)%3);
        if(Math.abs(a.y-y)<=1e-10) pts.add(a);
        if(a.y<y&&b.y>y || a.y>y&&b.y<y){var t=(y-a.y)/(b.y-a.y);pts.add(a.plus(b.minus(a).times(t)));}
    } return pts;}
    // Picks a point on the surface at the height closest to y; part selects left, middle or right.
    public Point aim(int part,double y){ var pts=new ArrayList<Point>(); double best=Double.POSITIVE_INFINITY; for(var q:tris){
        // This is y clamped into the triangle's own height range.
        double closer=Math.max(Math.min(q.a.y,Math.min(q.b.y,q.c.y)),Math.min(Math.max(q.a.y,Math.max(q.b.y,q.c.y)),y));
        // Triangles tied within 1e-10 of the best distance all contribute, and a strictly closer
        // triangle clears the earlier points.
        var d=Math.abs(closer-y); if(d>best+1e-10)continue; if(d<best-1e-10){best=d;pts.clear();} var s=slice(q,closer);
        // Any part other than 1 or 2 uses 0.8.
        if(!s.isEmpty()){var f=part==1?.2:part==2?.5:.8;var first=s.get(0);pts.add(first.plus(s.get(s.size()-1).minus(first).times(f)));}}
        if(pts.isEmpty()){var nearestVertex=vertices.get(0);for(var v:vertices)if(Math.abs(v.y-y)<Math.abs(nearestVertex.y-y))nearestVertex=v;return nearestVertex;}
        // Points are sorted by x and then z, so part 2 with 5 points picks round(0.5*4), which is
        // index 2.
        pts.sort(Comparator.comparingDouble((Point v)->v.x).thenComparingDouble(v->v.z));return pts.get((int)Math.round((part==1?.15:part==2?.5:.85)*(pts.size()-1)));
    }
    // Ray/triangle intersection; returns the fraction along d, or null when missed.
    private static Double hit(Point o,Point d,Triangle q){Point e1=q.b.minus(q.a),e2=q.c.minus(q.a),p=d.cross(e2);double det=e1.dot(p);if(Math.abs(det)<1e-12)return null;double inv=1/det;Point t=o.minus(q.a);double u=inv*t.dot(p);if(u<-1e-8||u>1.00000001)return null;var qv=t.cross(e1);double v=inv*d.dot(qv);if(v<-1e-8||u+v>1.00000001)return null;double h=inv*e2.dot(qv);return h>=-1e-8&&h<=1.00000001?Math.max(0,Math.min(1,h)):null;}
    /**
     * f starts at 1, so a segment that hits nothing returns t, and otherwise the nearest hit
     * fraction wins.
     */
    public Point firstHit(Point o,Point t){Point d=t.minus(o);double f=1.0;for(var q:tris){var h=hit(o,d,q);if(h!=null)f=Math.min(f,h);}return o.plus(d.times(f));}
    /**
     * Hits above t.y+1e-6 are ignored, so going from o.y=10 to t.y=2, a hit at 0.5 (y=6) is
     * skipped.
     */
    public Point firstHitAtWorkfront(Point o,Point t){Point d=t.minus(o);double f=1;for(var q:tris){var h=hit(o,d,q);if(h!=null&&o.y+d.y*h<=t.y+1e-6)f=Math.min(f,h);}return o.plus(d.times(f));}
    /**
     * transform passes coordinates through float, so they lose double precision.
     */
    public FabricatorSurfaceMesh transformed(Matrix4f m){var quads=new ArrayList<Quad>();var vs=new ArrayList<Point>();for(var q:this.quads){var p=new Point[4];for(int i=0;i<4;i++)p[i]=transform(q.p[i],m);quads.add(new Quad(p));}for(var v:vertices)vs.add(transform(v,m));return new FabricatorSurfaceMesh(quads,vs,false);}    private FabricatorSurfaceMesh(List<Quad> quads,List<Point> vertices,boolean ignored){this.vertices.addAll(vertices);this.quads.addAll(quads);for(var v:vertices){minY=Math.min(minY,v.y);maxY=Math.max(maxY,v.y);}for(var q:quads){add(q.p[0],q.p[1],q.p[2]);add(q.p[0],q.p[2],q.p[3]);}}    private static Point transform(Point v,Matrix4f m){var p=m.transformPosition(new Vector3f((float)v.x,(float)v.y,(float)v.z));return new Point(p.x,p.y,p.z);}
}
